/*
 * Plain holder for a school's name, code and id, with a getter and a setter for each field.
 */
package app.contacts;

public class SchoolInfo
{
	String name;
	String code;
	private String id;
	public String getName(){
		return name;
	}
	
	public String getCode(){
		return code;
	}
	
	public String getId(){
		return id;
	}
	
	public void setName(String name){
		this.name=name;
	}
	
	public void setCode(String code){
		this.code=code;
	}
	
	public void setId(String id){
		this.id=id;
	}
}
