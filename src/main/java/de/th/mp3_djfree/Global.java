/*
 * Holds app-wide settings in memory as the Application object, so every screen that reaches it
 * through getApplication() reads and writes the same values. Nothing is saved to disk; all fields
 * return to false or "" when the process starts again.
 */
package de.th.mp3_djfree;

import android.app.Application;


public class
Global extends Application {
    /**
     * These are boxed Booleans, so the getters return Boolean objects. They start false and the
     * setters take primitive values, so they never hold null.
     */
    private Boolean kommVonMA = false;
    private Boolean isTablet = false;
    /**
     * Strings start empty. The setters store whatever they are given, null included, so a getter
     * can return null after such a call.
     */
    private String id3DetailPath ="";
    private String id3CoverPath ="";
    private String MAStartpfad = "";
    private String MASortOrder = "";
    private String LastPlaylistName = "";
    
    public String getLastPlaylistName() {
        return LastPlaylistName;
    }

    public void setLastPlaylistName(String s) {
        this.LastPlaylistName = s;
    }
    
    public Boolean getkommVonMA() {
        return this.kommVonMA;
    }
    
    public void setkommVonMA(boolean kommVonMA) {
        this.kommVonMA = kommVonMA;
    }
    
    public Boolean getisTablet() {
        return this.isTablet;
    }
    
    public void setisTablet(boolean isTablet) {
        this.isTablet = isTablet;
    }
    
    public String getid3DetailPath() {
        return this.id3DetailPath;
    }
    
    public void setid3DetailPath(String id3DetailPath) {
        this.id3DetailPath = id3DetailPath;
    }
    
    public String getid3CoverPath() {
        return this.id3CoverPath;
    }
    
    public void setid3CoverPath(String id3CoverPath) {
        this.id3CoverPath = id3CoverPath;
    }
    
    public String getMAStartpfad() {
        return this.MAStartpfad;
    }
    
    public void setMAStartpfad(String MAStartpfad) {
        this.MAStartpfad = MAStartpfad;
    }

    public String getMASortOrder() {
        return this.MASortOrder;
    }
    
    public void setMASortOrder(String MASortOrder) {
        this.MASortOrder = MASortOrder;
    }
    

}
