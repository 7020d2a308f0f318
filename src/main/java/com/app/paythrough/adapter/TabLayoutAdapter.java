/*
 * Supplies a two-page pager of help screens, one explaining ticket creation and one explaining
 * ticket lookup, along with the tab title for each page.
 */
package com.app.paythrough.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.app.paythrough.fragment.CreateTicketHelperFragment;
import com.app.paythrough.fragment.FetchTicketHelperFragment;

public class TabLayoutAdapter extends FragmentPagerAdapter
{

    public TabLayoutAdapter(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public Fragment getItem(int position)
    {

        // Builds a new fragment whenever the pager asks for one: position 0 is creation help and 1
        // is lookup help.
        if (position == 0)
        {

            return new CreateTicketHelperFragment();

        }
        else if (position == 1)
        {

            return new FetchTicketHelperFragment();

        }
        else
        {

            return null;

        }

    }

    @Override
    public int getCount()
    {

        // The pager only asks for positions below this count, so getItem and getPageTitle receive
        // only 0 or 1. Raising it needs matching branches in both methods.
        return 2;

    }

    @Override
    public CharSequence getPageTitle(int position)
    {

        // Titles line up with the fragment order in getItem.
        if (position == 0)
        {

            return "How To Create Ticket?";
        }
        else if (position == 1)
        {

            return "How To Fetch Ticket?";
        }
        else
            return null;

    }

}
