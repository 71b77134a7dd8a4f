package com.mirodex.android.models;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment that HomeActivity keeps in its history: clone() gives a new fragment of the same class
 * with a copy of the arguments, which can be shown again on back.
 */
public class CloneFragment extends Fragment implements Cloneable {

    @Override
    public CloneFragment clone() {
        try {
            // Every subclass needs a public no-argument constructor; without one, the failure
            // surfaces as IllegalStateException.
            CloneFragment fragment = getClass().newInstance();
            if (getArguments() != null) {
                // The arguments are copied, so putting values into the clone's arguments leaves
                // this fragment's own unchanged.
                fragment.setArguments(new Bundle(getArguments()));
            }
            // A retained fragment's clone is retained too.
            fragment.setRetainInstance(getRetainInstance());
            return fragment;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
