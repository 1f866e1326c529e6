/*
 * Shows one button that opens LoginActivity. It is used where content needs a login first.
 */
package com.welmedex.kfc.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.welmedex.kfc.R;
import com.welmedex.kfc.base.BaseFragment;
import com.welmedex.kfc.view.activity.LoginActivity;

public class PromptForLoginFragment extends BaseFragment {

    private static final String TAG = PromptForLoginFragment.class.getSimpleName();

    private AppCompatButton promptButton;

    public static PromptForLoginFragment newInstance() {
        return new PromptForLoginFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prompt_for_login, container, false);

        promptButton = view.findViewById(R.id.promptLoginButton);
        promptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts LoginActivity as a new screen with no extras and without asking for a
                // result, so this fragment is not told whether the login succeeded.
                Intent loginIntent = new Intent(getContext(), LoginActivity.class);
                getContext().startActivity(loginIntent);
            }
        });

        return view;
    }
}
