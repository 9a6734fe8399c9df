/*
 * Sends the feedback form's three fields through a fragment-scoped FeedbackViewModel and reacts to
 * its events. The base class follows the model's navigation and dialog events. The send button
 * passes the fields' texts as they are at the moment of the click. A sent event clears the
 * feedback text, and an exception event opens the technical error dialog through showError.
 */
package com.fenletix.payAndNonRenew.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import com.fenletix.payAndNonRenew.R;
import com.fenletix.payAndNonRenew.viewModel.fragments.FeedbackViewModel;

/**
 * The feedback form: sends name, email and feedback with the device report.
 */
public class FeedbackFragment extends SgBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ViewModelProvider(this) scopes the model to this fragment, so it is dropped when the
        // fragment is destroyed, not when the activity is.
        FeedbackViewModel viewModel = new ViewModelProvider(this).get(FeedbackViewModel.class);
        observeEvents(viewModel);

        EditText name = view.findViewById(R.id.feedback_name);
        EditText email = view.findViewById(R.id.feedback_email);
        EditText feedback = view.findViewById(R.id.feedback_text);
        // The texts are read at click time, so edits made after the view was created are included;
        // empty fields are passed on as empty strings.
        view.findViewById(R.id.feedback_send).setOnClickListener(v -> viewModel.sendFeedbackResponse(
                name.getText().toString(), email.getText().toString(), feedback.getText().toString()));

        // Only the feedback text is cleared; name and email stay filled for a following message.
        viewModel.getFeedbackSentEvent().observe(getViewLifecycleOwner(), sent -> feedback.setText(""));
        viewModel.getFeedbackExceptionEvent().observe(getViewLifecycleOwner(), this::showError);
    }
}
