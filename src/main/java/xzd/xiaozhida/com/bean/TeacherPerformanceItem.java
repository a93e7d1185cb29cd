/*
 * Mutable item holding a display text, an id and an int check value, all set together by the
 * constructor and changeable later through setters; unlike its neighbours it is not Serializable.
 */
package xzd.xiaozhida.com.bean;

public class TeacherPerformanceItem {
	
	private String spinnerTxT;
	private String spinnerId;
	private int check;
	public TeacherPerformanceItem(String spinnerTxT, String spinnerId, int check) {
		super();
		this.spinnerTxT = spinnerTxT;
		this.spinnerId = spinnerId;
		this.check = check;
	}
	public int getCheck() {
		return check;
	}
	public String getSpinnerId() {
		return spinnerId;
	}
	public String getSpinnerTxT() {
		return spinnerTxT;
	}
	public void setCheck(int check) {
		this.check = check;
	}
	public void setSpinnerId(String spinnerId) {
		this.spinnerId = spinnerId;
	}
	public void setSpinnerTxT(String spinnerTxT) {
		this.spinnerTxT = spinnerTxT;
	}
	
	

}
