/*
 * Base for the account forms. It inflates the shared form layout and, once the view exists, gets
 * the fragment's view model and hands it to observeEvents. It also routes the view model's API
 * error messages to showError, then calls bind so the subclass can reveal and wire its controls.
 * The helpers work on the view saved in onViewCreated, so they can be used only from bind onward.
 */
package com.fenletix.payAndNonRenew.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import com.fenletix.payAndNonRenew.R;
import com.fenletix.payAndNonRenew.viewModel.fragments.sg.accounts.SgOneAccountFragmentsViewModel;

/**
 * Base of the account forms (sign-in, account creation and its verification): each shows the
 * fields and buttons of layout/fragment_account_form that it uses.
 */
public abstract class AccountFormFragment extends SgBaseFragment {
    protected SgOneAccountFragmentsViewModel mViewModel;
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_form, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        // ViewModelProvider(this) scopes the view model to this fragment, so each form gets its
        // own instance, which survives configuration changes.
        mViewModel = new ViewModelProvider(this).get(SgOneAccountFragmentsViewModel.class);
        observeEvents(mViewModel);
        mViewModel.getSgAccountApiErrorMessageObservable().observe(getViewLifecycleOwner(), this::showError);
        bind();
    }

    /** Shows the form's fields and sets its buttons. */
    protected abstract void bind();

    /**
     * Only makes views visible; each id must exist in the form layout, since a missing one makes
     * findViewById return null and this call throw.
     */
    protected void show(int... ids) {
        for (int id : ids) {
            mView.findViewById(id).setVisibility(View.VISIBLE);
        }
    }

    protected String text(int id) {
        // The id must name an EditText in the form layout, or the cast throws.
        return ((EditText) mView.findViewById(id)).getText().toString();
    }

    protected void button(int id, int text, View.OnClickListener listener) {
        Button button = mView.findViewById(id);
        // The button is revealed here, so bind does not also need to pass its id to show.
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(listener);
    }
}
