/*
 * Plain data holder for one contact, serializable and cloneable. checked is a string flag, "0" by
 * default, which the list code flips between "0" and "1" and matches across lists by id. The
 * setUnused setters accept a value and keep nothing.
 */
package app.contacts;

import java.io.Serializable;

public class ContactPerson implements Serializable, Cloneable{
	private String name ;
	private String id;
	private String phone;
	private String department;
	private String office;
	private String email;
	private String checked="0";
	private String nickname, avatarUrl;

	public String getNickname() {
		return nickname;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getPhone(){
		return phone;
	}

	/**
	 * super.clone copies every field shallowly; because the fields are immutable strings,
	 * setChecked on the copy does not touch the original. The class implements Cloneable, so the
	 * catch is not reached and null is not returned.
	 */
	@Override
	public Object clone() {
		ContactPerson contact2 = null;
		try{
			contact2 = (ContactPerson)super.clone();
		}catch(CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return contact2;
	}
	
	public String getDepartment(){
		return department;
	}
	
	public String getOffice(){
		return office;
	}
	
	public String getChecked(){
		return checked;
	}
	
	public String getId(){
		return id;
	}
	
	public String getName(){
		return name;
	}
	
	public String getEmail(){
		return email;
	}

	/**
	 * id and name stay null until set, while the list code calls getId().compareTo and
	 * getName().charAt(0), so both must be set before a contact is listed.
	 */
	public ContactPerson(){
	}



	public void setNickname(String nickname){
		this.nickname=nickname;
	}

	public void setAvatarUrl(String avatarUrl){
		this.avatarUrl=avatarUrl;
	}

	public void setUnused1(String unused1){
		//该值不保存
	}

	public void setPhone(String phone){
		this.phone=phone;
	}
	
	public void setDepartment(String department){
		this.department=department;
	}
	
	public void setOffice(String office){
		this.office=office;
	}

	public void setUnused2(String unused2){
		//该值不保存
	}

	public void setUnused3(String unused5){
		//该值不保存
	}
	
	public void setChecked(String checked){
		this.checked=checked;
	}

	public void setUnused4(String unused4){
		//该值不保存
	}

	public void setId(String id){
		this.id=id;
	}
	
	public void setName(String name){
		this.name=name;
	}
	
	public void setEmail(String email){
		this.email=email;
	}

}
