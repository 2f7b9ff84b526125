/*
 * Reacts when pager 50109 settles on a page. Pagers tagged with "VIEWER" get their footer
 * indicator bars resized and faded to mark the selected page. Other pagers highlight the shortcut
 * buttons matching the page and fade and disable the end arrows. In some cases the selected page
 * is stored in product table column 41 and persisted on a background thread by saveToPrefs, which
 * keeps one "page%@tag" entry per tag, joined by "----".
 */
package app.click;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;

import androidx.activity.ComponentActivity;
import androidx.viewpager.widget.ViewPager;

import app.state.ImagePagerAdapter;
import com.ixveren.myav.MyAV;

public class PagerSelectionListener implements ViewPager.OnPageChangeListener
{

    ComponentActivity activity;
    Context context;

    public PagerSelectionListener(ComponentActivity act, Context context1)
    {
        activity = act;
        context = context1;
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
		ViewPager myViewPager = (ViewPager) activity.findViewById(50109);
		if (myViewPager != null)
		{
			ImagePagerAdapter adapter = (ImagePagerAdapter) myViewPager.getAdapter();
			int totalPages = adapter.getCount();
			int buttonWidth1, buttonHeight1;

			String tagValue = (String) myViewPager.getTag();

			if (tagValue != null && tagValue.contains("VIEWER"))
			{
				// Bar widths derive from 90% of screen width, or 45% when lastDensityValue exceeds
				// 1. On a 1000 px base the selected bar is 40 px and the others 32 px; height is
				// 1.5% of screen height.
				buttonWidth1 = (int) (MyAV.screenWidthPx * 0.9);

				if (com.ixveren.myav.MyAV.lastDensityValue > 1)
				{
					buttonWidth1 = (int) (MyAV.screenWidthPx * 0.45);
				}

				buttonHeight1 = (int) (MyAV.screenHeightPx * 0.015);

				LinearLayout viewerFooterLayout = (LinearLayout) activity.findViewById(50115);
				int maxTags2 = viewerFooterLayout.getChildCount();

				int selectedWidth = (int) (buttonWidth1 * 0.04);
				int unselectedWidth = (int) (buttonWidth1 * 0.032);

				int pageNumber = 0;
				// Only children tagged "PG" count as page bars, so pageNumber counts bars, not
				// children.
				for (int t = 0; t < maxTags2; t++)
				{
					LinearLayout pageBar = (LinearLayout) viewerFooterLayout.getChildAt(t);
					String tagValue2 = (String) pageBar.getTag();
					if (tagValue2 != null && tagValue2.equals("PG"))
					{
						if (position == pageNumber)
						{
							pageBar.setAlpha(0.9f);
							pageBar.setLayoutParams(new TableRow.LayoutParams(selectedWidth, buttonHeight1));

							// For "VIEWERA" the content description is the product row index; the
							// page is saved under that row's column 1 tag.
							if (tagValue.equals("VIEWERA"))
							{
								String contentValue = (String) myViewPager.getContentDescription();
								int productIndex = Integer.parseInt(contentValue);
								com.ixveren.myav.MyAV.productTable[productIndex][41] = pageNumber + "";

								new Thread()
								{
									public void run()
									{
										saveToPrefs("PPVIEW", com.ixveren.myav.MyAV.productTable[productIndex][1], position + "");
									}
								}.start();
							}
						}
						else
						{
							pageBar.setAlpha(0.5f);
							pageBar.setLayoutParams(new TableRow.LayoutParams(unselectedWidth, buttonHeight1));
						}
						pageNumber = pageNumber + 1;
					}
				}
			}
			else
			{
				LinearLayout shortcutLayout = (LinearLayout) activity.findViewById(50112);
				if (shortcutLayout != null)
				{
					// The page view's tag is matched against the end of each shortcut tag, e.g.
					// page "KITCHEN" lights "SHORTCUT-50109-KITCHEN" and dims the rest to 0.7.
					View view = (View) adapter.getView(position);
					if (view != null)
					{
						String tagValue1 = (String) view.getTag();
						if (tagValue1 != null)
						{
							int maxTags1 = shortcutLayout.getChildCount();
							for (int t = 0; t < maxTags1; t++)
							{
								View v = shortcutLayout.getChildAt(t);
								if (v != null)
								{
									String tagValue2 = (String) v.getTag();
									if (tagValue2 != null && tagValue2.endsWith(tagValue1))
									{
										v.setAlpha(1f);
									}
									else
									{
										v.setAlpha(0.7f);
									}
								}
							}

						}
					}
				}

				// only save if setting for primary page is set
				if (com.ixveren.myav.MyAV.productTable[MyAV.currentLayout][17] != null)
				{
					if (com.ixveren.myav.MyAV.productTable[MyAV.currentLayout][2] != null)
					{
						// Saves only when column 2 equals column 17 of the current layout's row.
						if (com.ixveren.myav.MyAV.productTable[MyAV.currentLayout][2].equals(com.ixveren.myav.MyAV.productTable[MyAV.currentLayout][17]))
						{
							com.ixveren.myav.MyAV.productTable[MyAV.currentLayout][41] = position + "";

							new Thread()
							{
								public void run()
								{
									saveToPrefs("PPVIEW", com.ixveren.myav.MyAV.productTable[MyAV.currentLayout][1], position + "");
								}
							}.start();
						}
					}
				}

				LinearLayout navLeft = (LinearLayout) activity.findViewById(50113);
				LinearLayout navRight = (LinearLayout) activity.findViewById(50114);

				// On the first page the left arrow fades to 0.2 and loses its touch feedback; the
				// right arrow does the same on the last page.
				if (navLeft != null)
				{
					if (position == 0)
					{
						navLeft.setAlpha(0.2f);
						navLeft.setOnTouchListener(null);
					}
					else
					{
						navLeft.setAlpha(1f);
						navLeft.setOnTouchListener(touchFeedbackListener);
					}
				}

				if (navRight != null)
				{
					if (position + 1 == totalPages)
					{
						navRight.setAlpha(0.2f);
						navRight.setOnTouchListener(null);
					}
					else
					{
						navRight.setAlpha(1f);
						navRight.setOnTouchListener(touchFeedbackListener);
					}
				}

			}
		}
    }

	/**
	 * Dims tagged views to 0.5 while pressed and restores them on release or cancel. It always
	 * returns false, so the view's own handling, including clicks, still runs.
	 */
	public View.OnTouchListener touchFeedbackListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			String tagValue = (String) view.getTag();
			if (tagValue == null)
			{
				return false;
			}

			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					view.setAlpha(0.5f);
					break;
				}
				case MotionEvent.ACTION_UP:
				{
					view.setAlpha(1f);
					break;
				}
				case MotionEvent.ACTION_CANCEL:
				{
					view.setAlpha(1f);
					break;
				}
			}

			return false;
		}
	};

	protected void saveToPrefs(String key, String tag, String page)
	{
		if (tag == null)
		{
			return;
		}

		SharedPreferences preferences = activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		String profileString = preferences.getString(key, "");

		if (profileString == null || profileString.length() <= 3)
		{
			profileString = page + "%@" + tag;
		}
		else
		{
			if (profileString.contains(tag))
			{
				int tagStartP = profileString.indexOf(tag);
				int pageBeginP = tagStartP - 2;
				// Example: in "2%@LIVING----0%@KITCHEN", KITCHEN starts at 16, so pageBeginP is
				// 14. The "----" found before it is at 9, so the page is the text from 13 to 14,
				// "0". For the first entry no separator is found, -1 + 4 gives 3, and the start
				// becomes 0.
				int pageIndexStartP = profileString.lastIndexOf("----", pageBeginP - 1) + 4;

				if (pageIndexStartP <= 4)
				{
					pageIndexStartP = 0;
				}

				String originalPageTag = profileString.substring(pageIndexStartP, pageBeginP);
				profileString = profileString.replace(originalPageTag + "%@" + tag, page + "%@" + tag);
			}
			else
			{
				profileString = profileString + "----" + page + "%@" + tag;
			}
		}

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, profileString);

		// commit writes synchronously; both callers run this on a background thread.
		editor.commit();
	}
}
