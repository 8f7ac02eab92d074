import Runtime.RuntimeCore;

/**
 *<p>
 * VCSSL/JAVA 実行基盤のストラクチャクラスです。<br>
 * これを Java VM に読み込ませて実行させる事で、VCSSL/JAVA のコマンドライン版を実行できます。<br>
 * 本クラスはあくまでストラクチャークラスなので、定数・メソッドなどは定義しておらず、本体は <a href=RuntimeCore>Runtime.RuntimeCore</a> クラスにあります。
 *</p>
 **/
public class runtime extends RuntimeCore { }
