/*
 * Builds a settings window whose seventeen fields and library area start from the previous
 * window's text when ssp already holds one, else from ssp's current values. Index 0 of fields is
 * the font size, and each of four colors takes four slots from 1 + 4i, so the background color's
 * red, green, blue and alpha sit at 9 to 12. Both kinds create every field but show only their own
 * part, and OK saves through ssp and then closes the window.
 */
package fenrolio.system.kernel.process;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 *<p>
 * 「 Library Settings 」（ kind = "Library" ）と「 Window Settings 」（ kind = "Window" ）のウィンドウです。<br>
 * どちらの場合も全項目を現在の設定値で保持し、OK ボタンでコンソールの saveIniFile() により設定ファイルに書き込みます。
 *</p>
 **/
public class SystemScriptProcessSettingWindow implements ActionListener {

	JTextArea libraryArea = new JTextArea();
	JTextField fontSizeField;
	JTextField fontRedField, fontGreenField, fontBlueField, fontAlphaField;
	JTextField fontRedField2, fontGreenField2, fontBlueField2, fontAlphaField2;
	JTextField bgRedField, bgGreenField, bgBlueField, bgAlphaField;
	JTextField bgRedField2, bgGreenField2, bgBlueField2, bgAlphaField2;

	/** 文字サイズと、4 つの色の赤・緑・青・アルファの欄 */
	private JTextField[] fields;
	private SystemScriptProcess ssp;
	private JFrame frame;
	private JButton okButton = new JButton("OK");

	public SystemScriptProcessSettingWindow(SystemScriptProcess ssp, String kind){
		this.ssp = ssp;

		// 前に開いたウィンドウがあれば、その値（ saveIniFile() が書き込む値）を引き継ぐ
		SystemScriptProcessSettingWindow last = ssp.settingWindow;
		if(last != null){
			libraryArea.setText(last.libraryArea.getText());
			fields = new JTextField[last.fields.length];
			// New fields are made with the old text rather than reusing the old components, since
			// a Swing component can belong to only one container at a time.
			for(int i=0; i<fields.length; i++) fields[i] = new JTextField(last.fields[i].getText());
		}else{
			// Library folders become one per line; with no path list the area stays empty.
			if(ssp.loadLibraryPath != null) libraryArea.setText(String.join("\n", ssp.loadLibraryPath));
			fields = new JTextField[17];
			fields[0] = new JTextField("" + ssp.fontSize);
			// All four colors must be set, as each channel is read from them.
			Color[] colors = { ssp.fontColor, ssp.fontBootColor, ssp.bgColor, ssp.bgBootColor };
			for(int i=0; i<colors.length; i++){
				fields[1 + 4 * i] = new JTextField("" + colors[i].getRed());
				fields[2 + 4 * i] = new JTextField("" + colors[i].getGreen());
				fields[3 + 4 * i] = new JTextField("" + colors[i].getBlue());
				fields[4 + 4 * i] = new JTextField("" + colors[i].getAlpha());
			}
		}
		// The named fields alias the array slots, so a value typed in a shown field is what a
		// reader of either name sees.
		fontSizeField = fields[0];
		fontRedField = fields[1]; fontGreenField = fields[2]; fontBlueField = fields[3]; fontAlphaField = fields[4];
		fontRedField2 = fields[5]; fontGreenField2 = fields[6]; fontBlueField2 = fields[7]; fontAlphaField2 = fields[8];
		bgRedField = fields[9]; bgGreenField = fields[10]; bgBlueField = fields[11]; bgAlphaField = fields[12];
		bgRedField2 = fields[13]; bgGreenField2 = fields[14]; bgBlueField2 = fields[15]; bgAlphaField2 = fields[16];

		frame = new JFrame(kind + " Settings");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.getContentPane().setLayout(new BorderLayout());
		// Any kind other than "Library" gets the color and size grid.
		if(kind.equals("Library")){
			frame.setBounds(100, 100, 560, 320);
			frame.getContentPane().add(new JLabel(" LIBRARY_PATH (one folder a line)"), BorderLayout.NORTH);
			libraryArea.setFont(new Font("Dialog", Font.PLAIN, 16));
			frame.getContentPane().add(new JScrollPane(libraryArea), BorderLayout.CENTER);
		}else{
			frame.setBounds(100, 100, 720, 260);
			// Five columns hold a row label and four cells; the header row uses a blank label and
			// the font-size row pads with empty labels to keep the columns aligned.
			JPanel panel = new JPanel(new GridLayout(0, 5));
			addRow(panel, "", new JLabel("RED"), new JLabel("GREEN"), new JLabel("BLUE"), new JLabel("ALPHA"));
			addRow(panel, "FONT_SIZE", fontSizeField, new JLabel(), new JLabel(), new JLabel());
			String[] names = { "FONT_COLOR", "FONT_COLOR2", "BACKGROUND_COLOR", "BACKGROUND_COLOR2" };
			for(int i=0; i<names.length; i++) addRow(panel, names[i], fields[1 + 4 * i], fields[2 + 4 * i], fields[3 + 4 * i], fields[4 + 4 * i]);
			frame.getContentPane().add(panel, BorderLayout.CENTER);
		}
		okButton.addActionListener(this);
		frame.getContentPane().add(okButton, BorderLayout.SOUTH);
		frame.setVisible(true);
	}

	private static void addRow(JPanel panel, String name, JComponent... components){
		panel.add(new JLabel(name));
		for(JComponent component : components) panel.add(component);
	}

	/**
	 * 改行を、コンソールの saveIniFile() が区切りに使う改行文字に置き換えます。
	 **/
	public String replaceLineFeed(String text){
		// "\r\n" is listed first so a CRLF pair becomes one separator, not two; where the
		// separator is LF, "a\rb\r\nc" becomes "a\nb\nc", and quoteReplacement keeps the separator
		// literal.
		return text.replaceAll("\r\n|\r|\n", Matcher.quoteReplacement(System.getProperty("line.separator")));
	}

	public void actionPerformed(ActionEvent e){
		if(e.getSource() == okButton){
			// Saving comes before dispose, so the window stays open until saveIniFile returns.
			ssp.saveIniFile();
			frame.dispose();
		}
	}
}
