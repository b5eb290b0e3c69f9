/*
 * Global per-position open flags for swiped rows, one list per side. hasOneOpen reports whether
 * any entry in opened is true and does not consult openedRight.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import java.util.ArrayList;
import java.util.List;

public class SlidPara {
	
	public static List<Boolean> opened = new ArrayList<Boolean>();
	
	public static List<Boolean> openedRight = new ArrayList<Boolean>();
	
	public static boolean hasOneOpen(){
		
		boolean hasExpend = false;
		
		for (int i = 0; i < opened.size(); i++) {
			
			Boolean open = opened.get(i);
			
			if (open) {
				hasExpend = true;
				break;
			}
			
		}
		
		return hasExpend;
	}
	
	
}
