/*
 * Holds one package entry as four strings: name, number, value and icon. Each starts empty, so a
 * getter returns "" rather than null until its setter runs, and setters store values as given
 * without checks.
 */
package com.soldetro.recargas;

public class spinnerAxModel {
	private String Paquete = ""; 
	private String PaqIcon = ""; 
	private String PaqNro = ""; 
	private String PaqValor = "";
	 
	public void setAxName(String paqname) { 
		this.Paquete = paqname; 
	} 
	public void setAxNro(String paqnro) { 
		this.PaqNro = paqnro; 
	} 
	public void setAxValor(String paqvalor) { 
		this.PaqValor = paqvalor; 
	} 
	public void setAxIcon(String paqicon) { 
		this.PaqIcon = paqicon; 
	} 
	public String getAxName() {
	 		return Paquete; 
	} 
	public String getAxValor() {
		 	return PaqValor; 
	} 
	public String getAxNro() {
	 		return PaqNro; 
	} 
	public String getAxIcon() {
		 	return PaqIcon; 
	} 	
}
