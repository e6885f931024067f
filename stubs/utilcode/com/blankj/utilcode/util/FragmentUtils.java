// Stand-in for AndroidUtilCode (com.blankj.utilcode), whose android.support build no registry serves:
// adds, shows and hides support fragments and passes back presses to them.
package com.blankj.utilcode.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

public final class FragmentUtils {
    private FragmentUtils() {
    }

    /** A fragment that wants the back press; returns true when it used it. */
    public interface OnBackClickListener {
        boolean onBackClick();
    }

    public static void add(FragmentManager fm, Fragment add, int containerId) {
        fm.beginTransaction().add(containerId, add, add.getClass().getName()).commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    /** Shows the fragment at showIndex and hides the others of the list. */
    public static void showHide(int showIndex, List<Fragment> fragments) {
        Fragment show = fragments.get(showIndex);
        FragmentManager fm = show.getFragmentManager();
        if (fm == null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment fragment : fragments) {
            if (fragment != show && fragment.getFragmentManager() == fm) {
                ft.hide(fragment);
            }
        }
        ft.show(show).commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    /** Offers the back press to the visible fragments; true when one of them used it. */
    public static boolean dispatchBackPress(FragmentManager fm) {
        for (Fragment fragment : fm.getFragments()) {
            if (fragment != null && fragment.isResumed() && fragment.isVisible()
                    && fragment instanceof OnBackClickListener
                    && ((OnBackClickListener) fragment).onBackClick()) {
                return true;
            }
        }
        return false;
    }
}
