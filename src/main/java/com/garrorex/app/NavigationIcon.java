/*
 * Describes one navigation icon: an id, a thumbnail value, a label, an alpha and a visibility
 * flag. The three- and four-argument constructors set alpha to 100, and the three-argument one
 * also sets visible to true. The no-argument constructor leaves alpha at 0 and visible false.
 */
package com.garrorex.app;

public class NavigationIcon {
	
	public int id;
	public int thumb;
	public String iconLabel;
	public int alpha;
	public boolean visible;
	
	public NavigationIcon(int id, int thumb, String iconLabel){
		this.id=id;
		this.thumb=thumb;
		this.iconLabel=iconLabel;
		alpha = 100;
		this.visible=true;
	}
	
	public NavigationIcon(int id, int thumb, String iconLabel, boolean visible){
		this.id=id;
		this.thumb=thumb;
		this.iconLabel=iconLabel;
		alpha = 100;
		this.visible=visible;
	}
    
    public NavigationIcon(int id, int thumb, String iconLabel, boolean visible, int alpha){
            this.id=id;
            this.thumb=thumb;
            this.iconLabel=iconLabel;
            this.alpha=alpha;
            this.visible=visible;
    }

	public NavigationIcon(){
		super();
	}
	
	public int getId(){
		return id;
	}
	
	public int getThumb(){
		return thumb;
	}
	
	public String getIconLabel(){
		return iconLabel;
	}
	
}
