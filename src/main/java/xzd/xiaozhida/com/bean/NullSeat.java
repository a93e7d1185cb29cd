/*
 * Plain non-serializable pair of strings, num and select, with getters and setters.
 */
package xzd.xiaozhida.com.bean;

public class NullSeat {
	String num,select;

	public String getNum() {
		return num;
	}

	public String getSelect() {
		return select;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setSelect(String select) {
		this.select = select;
	}
}
