package com.dalvitro.homematic.dragndrop;

//Abstract remove listener
public interface RemoveListener {
	  /**
	   * which is the list position of the row to remove.
	   */
	  void onRemove(int which);
	}
