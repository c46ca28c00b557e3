/*
 * Collects absolute paths of files, either in one folder or in a folder and all folders below it,
 * optionally only those with a given extension. Both methods fill and return the same list object
 * owned by the instance, so a list a caller got earlier changes on the next call.
 */
package de.th.mp3_djfree;

import java.io.File;
import java.util.ArrayList;

public class ListFilesUtil {

	private final ArrayList<String> FileList = new ArrayList<String>();
	
	/**
	 * Dateiendung is given without the dot and matches only in lower case, because only the file
	 * name is lowercased: "mp3" matches Song.MP3, "MP3" matches nothing, and an empty value takes
	 * every file. A path that is missing, unreadable or not a folder yields an empty list.
	 */
	public ArrayList<String> listFiles(String Startpfad, String Dateiendung){
		FileList.clear();
		
		File location = new File(Startpfad);
		File[] list = location.listFiles();
		if (list != null) {
			for (File file : list) {
				if (file.isFile()) {
					if (! Dateiendung.isEmpty()) {
						if (file.getName().toLowerCase().endsWith("." + Dateiendung)){
							FileList.add(file.getAbsolutePath());
							System.out.println(file.getAbsolutePath());
						}
					}else{
						FileList.add(file.getAbsolutePath());
						System.out.println(file.getAbsolutePath());
					}

				} 
			} 
		} 
	
		return FileList;
	}
	
	/**
	 * With Fortsetzen false a fresh list is started; the recursive calls pass true, so files from
	 * subfolders are appended depth first in the order File.listFiles returns them.
	 */
	public ArrayList<String> listFilesAndFilesSubDirectories(String Startpfad, String Dateiendung, Boolean Fortsetzen){
		if ( ! Fortsetzen) FileList.clear();
				
		File location = new File(Startpfad);
		File[] list = location.listFiles();
		if (list != null) {
			for (File file : list) {
				if (file.isFile()) {
					if (! Dateiendung.isEmpty()) {
						if (file.getName().toLowerCase().endsWith("." + Dateiendung)) {
							FileList.add(file.getAbsolutePath());
							System.out.println(file.getAbsolutePath());
						}
					} else {
						FileList.add(file.getAbsolutePath());
						System.out.println(file.getAbsolutePath());
					}
				}else if (file.isDirectory()) {
					listFilesAndFilesSubDirectories(file.getAbsolutePath(), Dateiendung, true);
				}
			}
		}
		
		return FileList;
	}	
}
