/*
 * Repeats a group command while a view is held down. On press, a runnable is posted to a Handler.
 * For each listed group row, it either sends the row's fixed command or, for valued controls,
 * steps a stored level up or down within limits and sends the command with that level inserted.
 * After each pass it updates a level label and icon under the pressed view's grandparent, then
 * reposts itself after the delay until release, cancel or an outside touch removes it. Rows are
 * written back to the shared group list, so each pass starts from the level the previous one
 * stored.
 */
package app.click;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import app.control.CommandSender;
import app.state.NetworkState;

import java.util.Date;
import java.util.List;

public class GroupRepeatTouchListener implements View.OnTouchListener
{
	ComponentActivity activity;
    Context context;

	/**
	 * Indexes into NetworkState.groupList of the rows each pass drives, in order.
	 */
	List<Integer> rowIndexes;
	/**
	 * Id of the level TextView; the icon is looked up at this id plus one.
	 */
	int viewIdBase;

	String tagValue = "";
	String label = "";
	String lastTag = "";
	int position = 9999;

	String caption = "";

    private Handler handler;

    int repeatDelay = 0;
    /**
     * Copied from repeatDelay on every touch and zeroed on release; run() stops the chain when it
     * is zero, so an initial delay of zero sends nothing.
     */
    int currentDelay = 0;
    View pressedView = null;

    public GroupRepeatTouchListener(ComponentActivity activity, Context context1, List<Integer> rowIndexes1, int viewIdBase1, int initalDelay, int position1)
    {
        super();
        repeatDelay = initalDelay;
        context = context1;
        this.activity = activity;
        position = position1;
        viewIdBase = viewIdBase1;
        rowIndexes = rowIndexes1;
    }

    @Override
	public boolean onTouch(View pressedView1, MotionEvent event)
    {
        currentDelay = 0;
        pressedView = pressedView1;

        tagValue = (String) pressedView.getTag();

        // Set on every event, including ACTION_UP, which then zeroes it again below.
        currentDelay = repeatDelay;

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				NetworkState.pendingCount = 10;
				// A press while a chain is still scheduled only cancels it and returns, so at most
				// one runnable chain is active.
				if (handler != null)
				{
					handler.removeCallbacks(repeatRunnable);
					handler = null;
					return true;
				}

				handler = new Handler();
				// post runs the first pass at once; later passes come from run() reposting itself.
				handler.post(repeatRunnable);

				return true;
			}
			case MotionEvent.ACTION_UP:
			{
				NetworkState.pendingCount = 11;
				if (handler != null)
				{
					handler.removeCallbacks(repeatRunnable);
					currentDelay = 0;
					handler = null;

					pressedView.setPressed(false);
				}
				return true;
			}
			case MotionEvent.ACTION_CANCEL:
			{
				NetworkState.pendingCount = 11;
				if (handler != null)
				{
					handler.removeCallbacks(repeatRunnable);
					currentDelay = 0;
					handler = null;
				}
				return true;
			}
			case MotionEvent.ACTION_OUTSIDE:
			{
				NetworkState.pendingCount = 11;
				if (handler != null)
				{
					handler.removeCallbacks(repeatRunnable);
					currentDelay = 0;
					handler = null;

					pressedView.setPressed(false);
				}
				return true;
			}
		}

		// Actions not handled above, such as moves, return false.
		return false;
	}

    Runnable repeatRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (currentDelay == 0) return;

			// These defaults apply when no row is valued: the label shows 0 and the icon alpha
			// floors at 0.2.
			int scaledLevel = 0;
			int totalSteps = 100;
            int turnOnLight = 0;

			NetworkState.lastSeen = new Date().getTime();

			for (int m = 0; m < rowIndexes.size(); m++)
			{

				List<String> buttonOfGroup = NetworkState.groupList.get(rowIndexes.get(m));

				// Row columns used: 19 command, 2 port index, 6 stored level, 7 toggle state, 17
				// toggle-on command.
				String zoneCommand = (String) buttonOfGroup.get(19);
				int currentControlPortIndex = Integer.parseInt((String) buttonOfGroup.get(2));
				int zoneNumber = Integer.parseInt((String) buttonOfGroup.get(14));

				// valued controls carry step, min and max after the marker
				if (zoneCommand.contains("¬%"))
				{
					// Example: "VOL¬%5,0,100¬%;" splits into "VOL", "5,0,100" and ";". Stored
					// level 40 with a tag ending in DOWN gives 35, floored at 0; any other tag
					// gives 45, capped at 100. The command sent is "VOL45;".
					String[] nestedValues = zoneCommand.split("¬%");

					String[] minmaxvalue = nestedValues[1].split(",");

					// first check toggle status if enabled
					Boolean currentToggle = Boolean.parseBoolean((String) buttonOfGroup.get(7));
					// A control that is off is first switched on with its column 17 command, and
					// the icon is then swapped for the lit image.
					if (!currentToggle)
					{
                        CommandSender.send(activity, context, com.ixveren.myav.MyAV.productTable[currentControlPortIndex][5] + (String) buttonOfGroup.get(17) + com.ixveren.myav.MyAV.productTable[currentControlPortIndex][6], currentControlPortIndex, (String) buttonOfGroup.get(17), position, pressedView, null);
						currentToggle = true;
						turnOnLight = 1;
					}

					String value1 = (String) buttonOfGroup.get(6);

					int stepValue2 = Integer.parseInt(minmaxvalue[1]);
					totalSteps = Integer.parseInt(minmaxvalue[2]);

					int parsedLevel = scaledLevel;

					if (value1 != null)
					{
						if (tagValue.endsWith("DOWN"))
						{
							parsedLevel = Integer.parseInt(value1);
							parsedLevel = parsedLevel - Integer.parseInt(minmaxvalue[0]);
							if (parsedLevel < stepValue2)
							{
								parsedLevel = stepValue2;
							}
						}
						else
						{
							parsedLevel = Integer.parseInt(value1);
							parsedLevel = parsedLevel + Integer.parseInt(minmaxvalue[0]);
							if (parsedLevel > totalSteps)
							{
								parsedLevel = totalSteps;
							}
						}
					}
					else
					{
						// With no stored level, the level becomes 50 whatever the direction.
						buttonOfGroup.set(6, "50");
						parsedLevel = 50;
					}

					scaledLevel = parsedLevel;

					buttonOfGroup.set(6, "" + scaledLevel);
					buttonOfGroup.set(7, "" + currentToggle);

					// Update the row for next iteration of multizone
					NetworkState.groupList.set(rowIndexes.get(m), buttonOfGroup);

					if (nestedValues.length > 2)
					{
						// Without a trailing part, the level is appended to the end of the
						// command.
						zoneCommand = nestedValues[0] + scaledLevel + nestedValues[2];
					}
					else
					{
						zoneCommand = nestedValues[0] + scaledLevel;
					}
				}

				// Every row is sent, valued or not, framed by the port's prefix and suffix from
				// productTable columns 5 and 6.
				CommandSender.send(activity, context, com.ixveren.myav.MyAV.productTable[currentControlPortIndex][5] + zoneCommand + com.ixveren.myav.MyAV.productTable[currentControlPortIndex][6], currentControlPortIndex, zoneCommand, position, pressedView, null);
			}

			View parent = (View) pressedView.getParent().getParent();

			if (parent != null)
			{
				TextView levelLabel = (TextView) parent.findViewById(viewIdBase);
				if (levelLabel != null)
				{
					// Shows the level of the last valued row in the group.
					levelLabel.setText("" + scaledLevel);

					View icon1 = (View) parent.findViewById(viewIdBase + 1);
					if (icon1 != null)
					{
						if (turnOnLight == 1) {
							Bitmap lightOnBitmap = com.ixveren.myav.MyAV.loadBitmap("lighton", com.ixveren.myav.MyAV.filesPath + "images/lighton.webp");
							icon1.setBackgroundDrawable(new BitmapDrawable(lightOnBitmap));
						}

						// Example: level 45 of 100 gives alpha 0.45; anything under 0.2 is raised
						// to 0.2.
						float alpha = scaledLevel / (float) totalSteps;
						if (alpha < 0.2)
						{
							alpha = 0.2f;
						}
						icon1.setAlpha(alpha);
					}
				}
				// The repost sits inside the parent check, so a missing grandparent ends the
				// chain.
				handler.postDelayed(this, currentDelay);
			}
		}
	};
}
