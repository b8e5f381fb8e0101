/*
 * Holds one package choice as four strings: name, number, value and icon. Each starts empty, so no
 * getter returns null before its setter is called, and every setter stores its argument unchanged
 * without validation.
 */
package com.soldetro.recargas;

public class spinnerPaquetesModel  { 
	private String Paquete = ""; 
	private String PaqIcon = ""; 
	private String PaqNro = ""; 
	private String PaqValor = "";
	 
	public void setPaqName(String paqname) { 
		this.Paquete = paqname; 
	} 
	public void setPaqNro(String paqnro) { 
		this.PaqNro = paqnro; 
	} 
	public void setPaqValor(String paqvalor) { 
		this.PaqValor = paqvalor; 
	} 
	public void setPaqIcon(String paqicon) { 
		this.PaqIcon = paqicon; 
	} 
	public String getPaqName() {
	 		return Paquete; 
	} 
	public String getPaqValor() {
		 	return PaqValor; 
	} 
	public String getPaqNro() {
	 		return PaqNro; 
	} 
	public String getPaqIcon() {
		 	return PaqIcon; 
	} 	
}
