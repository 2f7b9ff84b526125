package app.dlna.ui;

import com.ixveren.myav.MyAV;

import java.util.ArrayList;
import java.util.List;

public class TypeIndexFinder 
{

	/**
	 * Returns the index of the nearest entry at or after the position (at or before it when
	 * forward is false) whose field 4 contains the type. 0 is the fallback when nothing matches.
	 */
	public int findTypeIndex(String type, boolean forward, int position)
	{
		int index=0;
		boolean foundType=false;
		System.out.println("type="+type+" start="+position);
		if (forward)
		{
			// Position equal to the list size means the search has wrapped around. The result is
			// the first audio entry, or 0 if there is none.
			if (position==MyAV.dlnaItemLists.size())
			{
				// past the end: start again from the first audio entry
				int pos=0;
				index=findTypeIndex("audio", true, pos);
				foundType=true;
			}
			else
			{
				for(int i=position;i<MyAV.dlnaItemLists.size();i++)
				{
					List <String> searchEntry=new ArrayList<String>();
					searchEntry=MyAV.dlnaItemLists.get(i);
					System.out.println("type="+searchEntry.get(4)+" i="+i);
					if (searchEntry.get(4)!=null)
					{
						if ((searchEntry.get(4).contains(type)))
						{
							index=i;
							foundType=true;
							break;
						}
					}
				}
			}
		}
		else
		{
			if (position>0)
			{
				// This branch is unreachable because position is already known to be above 0.
				// Position 0 in reverse therefore always gives 0.
				if (position<0)
				{
					index=position;
					index++;
					foundType=true;
				}
				else
				{
					for(int i=position;i>=0;i--)
					{
						List <String> searchEntry=new ArrayList<String>();
						searchEntry=MyAV.dlnaItemLists.get(i);
						if (searchEntry.get(0)!=null)
						{
							System.out.println("type="+searchEntry.get(4)+" i="+i);
							if (searchEntry.get(4)!=null)
							{
								if       ((searchEntry.get(4).contains(type)))
								{
									index=i;
									foundType=true;
									break;
								}
							}
						}
					}
				}
			}
		}

		if (foundType==false)
		{
			index=0;	
		}
		
		return index;
	}

}
