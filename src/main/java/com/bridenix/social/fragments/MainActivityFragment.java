package com.bridenix.social.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridenix.social.R;

/**
 * Hosts one of three sections. The section logic lives in helper classes built around the inflated
 * view.
 */
public class MainActivityFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final int SECTION_MY_DREAMS = 0;
    private static final int SECTION_SOCIAL_DREAMS = 1;
    private static final int SECTION_PROFILE = 2;

    private int sectionNumber;
    /**
     * Static, so it is shared by all instances. It keeps the live view of each section, indexed 0
     * to 2, and lets it go when that view is destroyed.
     */
    private static View rootViews[] = new View[3];

    public MainActivityFragment() {

    }

    public static MainActivityFragment newInstance(int sectionNumber) {
        MainActivityFragment fragment = new MainActivityFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = null;


        sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        // The argument is 1-based: 1 is my dreams, 2 is social, 3 is profile. Any other value
        // shows social dreams.
        switch (sectionNumber-1) {
            case SECTION_PROFILE :
                rootView = inflater.inflate(R.layout.fragment_profile,
                        container, false);
                rootViews[SECTION_PROFILE] = rootView;
                new ProfileFragment(getActivity(), rootViews[SECTION_PROFILE]);
                break;
            case SECTION_MY_DREAMS :
                rootView = inflater.inflate(R.layout.fragment_my_dreams,
                        container, false);
                rootViews[SECTION_MY_DREAMS] = rootView;
                rootView.setTag(new MyDreamsFragment(getActivity(), rootViews[SECTION_MY_DREAMS]));
                break;

            case SECTION_SOCIAL_DREAMS :
            default :
                rootView = inflater.inflate(R.layout.fragment_social_dreams,
                        container, false);
                rootViews[SECTION_SOCIAL_DREAMS] = rootView;
                rootView.setTag(new SocialDreamsFragment(getActivity(), rootViews[SECTION_SOCIAL_DREAMS]));
                break;
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unless a newer view already took the slot, the destroyed view and its activity go.
        for (int i = 0; i < rootViews.length; i++) {
            if (rootViews[i] == getView()) rootViews[i] = null;
        }
    }


    /**
     * Takes a 0-based index, unlike newInstance. Returns null while that section has no
     * live view. The tag of a dream section's view is its controller.
     */
    public static View getView(int sectionNumber) {
        return rootViews[sectionNumber];
    }
}
