/*
 * Holds one static MenuDrawer reference shared across the app.
 */
package it.taldalor.edicola.utils;

import it.taldalor.edicola.menu.MenuDrawer;

public class Utils {


	public static MenuDrawer appMenu;
}
