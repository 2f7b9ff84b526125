/*
 * Moves a ViewPager when a shortcut or arrow is clicked. The view tag "ACTION-pagerId[-pageTag]"
 * selects the pager and the action. SHORTCUT jumps to the page whose view tag equals the third
 * part, or to page 0 if none does. GOLEFT and GORIGHT step one page within bounds, and any other
 * action goes to page 0.
 */
package app.click;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.state.ImagePagerAdapter;

public class ShortcutClickListener implements View.OnClickListener
{
    Activity activity;

    public ShortcutClickListener(Activity activity)
    {
        this.activity = activity;
    }

    @Override
	public void onClick(View view)
	{
		String tagValue = (String) view.getTag();
		String contentValue = (String) view.getContentDescription();

		// Example: "SHORTCUT-50109-KITCHEN" targets pager 50109 and the page tagged "KITCHEN".
		String[] tagStringArray = tagValue.split("-");
		Integer position = Integer.parseInt(contentValue);

		int pagerID = Integer.parseInt(tagStringArray[1]);

		ViewPager myViewPager = (ViewPager) activity.findViewById(pagerID);

		if (myViewPager != null)
		{
			int pos = myViewPager.getCurrentItem();
			ImagePagerAdapter adapter = (ImagePagerAdapter) myViewPager.getAdapter();

			int totalPages = adapter.getCount();
			
			if (tagStringArray[0].equals("SHORTCUT"))
			{
				LinearLayout topShortcutLayout = (LinearLayout) activity.findViewById(50112);
				boolean found = false;
				if (topShortcutLayout != null)
				{
					// Pages are searched only when shortcut bar 50112 exists; otherwise the jump
					// falls back to page 0.
					for (int pageIndex = 0; pageIndex < totalPages; pageIndex++)
					{
						View view2 = (View) adapter.getView(pageIndex);
						if (view2 != null)
						{
							String tagValue2 = (String) view2.getTag();
							if (tagValue2 != null)
							{
								if (tagValue2.equals(tagStringArray[2]))
								{
									pos = pageIndex;
									found = true;
									break;
								}
							}
						}
					}
				}
				if (!found)
				{
					pos = 0;
				}
			}
			else if (tagStringArray[0].equals("GOLEFT"))
			{
				pos = pos - 1;
				if (pos < 0)
				{
					pos = 0;
				}
			}
			else if (tagStringArray[0].equals("GORIGHT"))
			{
				pos = pos + 1;
				if (pos > totalPages)
				{
					pos = totalPages;
				}
			}
			else
			{
				pos = 0;
			}

			// Passing true animates the scroll to the chosen page.
			myViewPager.setCurrentItem(pos, true);
		}
	}
}
