/*
 * Holds an opening and a closing time as the raw strings Gson reads from the open and close keys.
 */
package be.jaltetec.collecto.model;

import com.google.gson.annotations.SerializedName;

public class Timetable {
	
	@SerializedName("open")
	private String start;
	
	@SerializedName("close")
	private String end;
	
	public String getStart() {
		return start;
	}
	
	public String getEnd() {
		return end;
	}
}
