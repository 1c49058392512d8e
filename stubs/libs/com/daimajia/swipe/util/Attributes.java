// Stand-in for AndroidSwipeLayout (com.daimajia.swipe, not served by any registry): the open mode
// of a BaseSwipeAdapter, one open row at a time or many.
package com.daimajia.swipe.util;

public class Attributes {
	public enum Mode {
		Single, Multiple
	}
}
