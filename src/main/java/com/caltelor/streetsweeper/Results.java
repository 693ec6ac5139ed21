/*
 * Plain mutable holder for an address, a city, a short city name, a county, a result code and the
 * raw server reply, each a string whose getter and setter store and return it without checks.
 * serverresult is public, so it can also be read or written directly.
 */
package com.caltelor.streetsweeper;

public class Results {

	private String address;
	private String city;
	private String city_short;
	private String county;
	private String resultCode;
	public String serverresult;
	
	public void setServerResult(String serverresult)
	{
		this.serverresult = serverresult;
	}
	public String getServerResult()
	{
		return serverresult;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAddress() {
		return address;
	}
	public void setCurrentCity(String city) {
		this.city = city;
	}
	public String getCurrentCity() {
		return city;
	}
	
	public void setCurrentCityShort(String city_short) {
		this.city_short = city_short;
	}
	public String getCurrentCityShort() {
		return city_short;
	}
	
	public void setCurrentCounty(String county) {
		this.county = county;
	}
	public String getCurrentCounty() {
		return county;
	}
	public void setResultCode(String resultCode){
		this.resultCode=resultCode;
	}
	public String getResultCode()
	{
		return resultCode;
	}

	
}
