/*
 * Pairs one gaokao_major name with a select flag; the flag is false until setSelect changes it.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class Major implements Serializable,Cloneable{
	private String gaokao_major;
	private boolean select;
	public String getGaokao_major() {
		return gaokao_major;
	}
	public boolean isSelect() {
		return select;
	}
	public void setGaokao_major(String gaokao_major) {
		this.gaokao_major = gaokao_major;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}

}
