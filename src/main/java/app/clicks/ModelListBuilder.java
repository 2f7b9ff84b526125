/*
 * Loads the model names for a make and type on a worker thread and shows them as a vertical list
 * in the container with id 50055. It first posts a "LOADING" label to that container. It then
 * builds a SQL query from a comma-separated type list, the make and an optional model prefix, runs
 * it against "myDB" through MultiDbQuery and stores the rows in MyAV.modelResults. A second post
 * builds one rounded, clickable row per model and swaps the list into the container. The fields
 * modelList and listContainer are written on the worker thread and read inside the posted
 * runnables.
 */
package app.clicks;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixveren.myav.MyAV;

import java.util.List;

import app.click.ButtonHighlightHolder;
import app.data.MultiDbQuery;
import app.widgets.RoundedLabelView;

public class ModelListBuilder {

		/**
		 * Instance state shared between the worker thread and its UI runnables. A second call on
		 * the same instance overwrites both fields.
		 */
		LinearLayout modelList;
		LinearLayout listContainer;

	public void loadModels(Activity activity, Context context, String typeInt, String makeSelected, String modelIn) {
		// The query runs off the UI thread, and every view change is posted through runOnUiThread.
		new Thread() {
			public void run() {

		String modelPrefix = modelIn;
		if (modelPrefix == null) {
			modelPrefix = "";
		}
		System.out.println("MODELMENU==start==make=" + makeSelected + " modelIN=" + modelPrefix);
		// If no view has id 50055, the loading label is skipped. The final swap at the end is
		// skipped as well.
		listContainer = (LinearLayout) activity.findViewById(50055);
		modelList = new LinearLayout(context);
		int refresh = (int) (MyAV.screenHeightPx * 0.035);
		final int refreshsize = refresh;
		if (listContainer != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {			
					listContainer.removeAllViewsInLayout();
		
					TextView sPlusTextView = new TextView(context);
					sPlusTextView.setText("LOADING");
					sPlusTextView.setTextColor(0xFF000000);
					sPlusTextView.setTypeface(MyAV.tf3, 0);
					sPlusTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, refreshsize);
					sPlusTextView.setGravity(Gravity.CENTER_HORIZONTAL);			
					listContainer.addView(sPlusTextView);
				}
			});
		}
		String typeList = "";
		// Builds the inside of "(type='…')". For example, "TV,DVD" becomes "TV' OR type='DVD'",
		// which gives "(type='TV' OR type='DVD')". A single "TV" gives "(type='TV')".
		String in345[] = typeInt.split(",");
		typeList = in345[0].replace("'", "''");
		for( int n=1; n<in345.length;n++){
			typeList = typeList + "' OR type='" + in345[n].replace("'", "''");
		}
		typeList = typeList + "'";

		
		String databases[] = new String[1];
		databases[0] = "myDB";

		// single quotes in the values are doubled so they stay inside the SQL literals
		if (makeSelected != null) {
			MultiDbQuery j = new MultiDbQuery();
			// LIKE 'prefix%' keeps models that start with the prefix, and an empty prefix keeps
			// all of them. GROUP BY model removes duplicate names, and rows with core 9999 are
			// left out.
			MyAV.modelResults = j.queryFirstColumnAll(activity, context, databases, "SELECT model FROM products WHERE (type='" + typeList + ") AND make='" + makeSelected.replace("'", "''") + "'  AND model LIKE'" + modelPrefix.replace("'", "''") + "%' AND NOT core=9999 GROUP by model ORDER BY make ASC");
		} else {
			MultiDbQuery j = new MultiDbQuery();
			MyAV.modelResults = j.queryFirstColumnAll(activity, context, databases, "SELECT model FROM products WHERE (type='" + typeList + ") AND make='" + makeSelected + "' AND NOT core=9999 GROUP by model ORDER BY make ASC");
		}
		// This call's results: a later call replaces MyAV.modelResults while these rows are built.
		final List<String> models = MyAV.modelResults;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				TableRow.LayoutParams tp345;

				// modelHeight sets each row's width and modelwidth sets its height. On a 1080x1920
				// screen that is 216 by 115 px, or 153 px high when screenHeightMm is under 100.
				// When lastDensityValue is below 1 it is 864 by 230 px.
				int modelHeight = (int) (MyAV.screenWidthPx * 0.20);
				int modelwidth = (int) (MyAV.screenHeightPx * 0.06);
				if (MyAV.screenHeightMm < 100) {
					modelwidth = (int) (MyAV.screenHeightPx * 0.08);
				}
				if (MyAV.lastDensityValue < 1) {
					modelHeight = (int) (MyAV.screenWidthPx * 0.8);
					modelwidth = (int) (MyAV.screenHeightPx * 0.12);
				}

				modelList.setOrientation(LinearLayout.VERTICAL);

				int separatorHeight = 0;
				// Spacer size: its width is 0.5% of screen width and its height 0.5% of screen
				// height. One spacer is added above each model row.
				separatorHeight = (int) (MyAV.screenWidthPx * 0.005);
				int separatorWidth = separatorHeight;
				separatorHeight = (int) (MyAV.screenHeightPx * 0.005);
				int proceed10 = MyAV.screenMode;
				for (int n34 = 0; n34 < models.size(); n34++) {
					LinearLayout block3 = new LinearLayout(context);
					tp345 = new TableRow.LayoutParams(separatorWidth, separatorHeight);
					block3.setLayoutParams(tp345);
					modelList.addView(block3);
					RelativeLayout block2 = new RelativeLayout(context);
					tp345 = new TableRow.LayoutParams(modelHeight, modelwidth);
					block2.setLayoutParams(tp345);

					String b = "%%";
					String name = models.get(n34);

					double boxFactor = 0.95;
					int defaultcolor = 0xFFffffff;
					RoundedLabelView circle = new RoundedLabelView(context, (int) (modelwidth * 0.05),
						255, defaultcolor, 0xFF000000, 35, (int) (modelHeight * boxFactor), (int) (modelwidth * boxFactor),					
						(int) (MyAV.screenHeightPx * 0.015), name, 0xFFFFFFFF, MyAV.tf3);
					RelativeLayout.LayoutParams tq = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					tq.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					block2.addView(circle);
					ButtonHighlightHolder b5 = new ButtonHighlightHolder();
					block2.setOnTouchListener(b5.touchListener);
					// The click data is stored on the view. The tag holds the original typeInt
					// string, and the content description holds "MODELSELECTED%%" plus the name,
					// for example "MODELSELECTED%%M1" for a model named M1.
					block2.setTag(typeInt);
					block2.setContentDescription("MODELSELECTED" + b + name);
					tp345 = new TableRow.LayoutParams(modelHeight, modelwidth);
					block2.setLayoutParams(tp345);
					block2.setGravity(Gravity.CENTER_HORIZONTAL);

					MenuClickListener q5 = new MenuClickListener();
					block2.setOnClickListener(q5);

					modelList.addView(block2);
				}
				
				// The container is looked up again on the UI thread. If it has left the layout by
				// then, the built list is not shown.
				ViewGroup scrollEntire=(LinearLayout) activity.findViewById(50055);
				if (scrollEntire != null){
				scrollEntire.removeAllViewsInLayout();
				scrollEntire.addView(modelList);					
				modelList.setGravity(Gravity.CENTER_HORIZONTAL);
				}
			}
		});
	}	
}.start();
}
}
