/*
 * Callbacks for a list drag: onStartDrag and onStopDrag receive the dragged item view.
 */
package com.dalvitro.homematic.dragndrop;

import android.view.View;
import android.widget.ListView;

//Abstract Dragging Listener
public interface DragListener {
	  void onDrag(int x, int y, ListView listView);
	  void onStartDrag(View itemView);
	  void onStopDrag(View itemView);
	}
