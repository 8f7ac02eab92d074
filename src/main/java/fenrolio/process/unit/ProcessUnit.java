package fenrolio.process.unit;

/**
 *<p>
 * スクリプトの値を、その型（配列は「 int[] 」など）と、変数の場合はその名前と共に保持する単位です。
 *</p>
 **/
public class ProcessUnit {

	private String name;
	private String type;
	private Object value;

	/**
	 * @param name
	 *            変数名。変数でない値の場合は null
	 * @param type
	 *            型名
	 * @param value
	 *            値（ Long, Double, String, Boolean, 配列は Object[] ）
	 **/
	public ProcessUnit(String name, String type, Object value){
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public String getName(){
		return name;
	}

	public String getType(){
		return type;
	}

	public Object getValue(){
		return value;
	}

	public void setValue(Object value){
		this.value = value;
	}

	/**
	 * 値の文字列表現を返します。配列の場合は要素を「 , 」で区切って「 { } 」で囲みます。
	 **/
	public String getValueString(){
		if(! (value instanceof Object[])) return String.valueOf(value);
		StringBuilder text = new StringBuilder("{");
		Object[] elements = (Object[])value;
		for(int i=0; i<elements.length; i++){
			if(i != 0) text.append(", ");
			text.append(elements[i]);
		}
		return text.append("}").toString();
	}
}
