/*
 * Holds one operator entry as three strings: name, icon and ID, all starting empty. Each setter
 * overwrites one field, and the matching getter returns it as stored.
 */
package com.soldetro.recargas;

public class spinnerOperatorsModel  {
	private String Operator = "";  
	private String OpIcon = "";  
	private String OperID = "";  
	  
	public void setOperatorName(String OpName) {  
	this.Operator = OpName;  
	} 
	public void setOpIcon(String Icon) {  
	this.OpIcon = Icon;  
	}
	public void setOperID(String ID) {  
	this.OperID = ID;  
	}	
	public String getOperatorName() {  
	 return Operator;  
	}  
	public String getOpIcon() {  
	 return OpIcon;  
	}
	public String getOperID() {  
	 return OperID;  
	}	
}
