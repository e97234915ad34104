package be.jaltetec.collecto.model;

/**
 * One row of the navigation drawer: its title and icon resource id.
 */
public class NavDrawerItem {
	
	private String mTitle;
	
	private int mIcon;
	
	public NavDrawerItem(String title, int icon) {
		mTitle = title;
		mIcon = icon;
	}
	
	public String getTitle() { return mTitle; }
	
	public int getIcon() { return mIcon; }
}
