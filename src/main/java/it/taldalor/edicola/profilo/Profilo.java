/*
 * Builds the profile screen from the fragment_profilo layout. When AppSettings reports a logged-in
 * user, the first label shows the logged-user text followed by the stored email. If a non-empty
 * login message is also stored, the date label is hidden and the expiry label shows that message,
 * led by an alert icon drawn inline with the text. The fragment keeps no other state, and all of
 * this runs once per view creation.
 */
package it.taldalor.edicola.profilo;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import it.valvatec.cache.AppSettings;
import it.taldalor.edicola.R;

public class Profilo extends Fragment {
	private Activity activity;
	private TextView loggedTextView;
	private TextView userDateTextView;
	private TextView userScadenzaTextView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		View rootView = inflater.inflate(R.layout.fragment_profilo, container, false);
		loggedTextView = rootView.findViewById(R.id.logged_user_info);
		userDateTextView = rootView.findViewById(R.id.user_info_date);
		userScadenzaTextView = rootView.findViewById(R.id.user_info_scadenza);
		// A null theme is passed, so the drawable is resolved without theme attributes; it can
		// still be null, which the check before the span guards against.
		Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.alert_icon, null);

		if (AppSettings.isLogged(activity)) {
			String nomeLogin = activity.getResources().getString(R.string.text_logged_user) + AppSettings.getEmail(activity);
			loggedTextView.setText(nomeLogin);
			String messaggioLogin;
			// A missing message counts as empty, so only a stored non-empty message swaps the date
			// label for the expiry label.
			messaggioLogin = (AppSettings.getLoginMessage(getContext()) != null) ? AppSettings.getLoginMessage(getContext()) : "";
			if (!messaggioLogin.equals("")) {
				userDateTextView.setVisibility(View.GONE);
				userScadenzaTextView.setVisibility(View.VISIBLE);
				Spannable builder = new SpannableStringBuilder();
				// The first of the two spaces becomes the icon through the span over range 0 to 1;
				// the second keeps a gap between the icon and the message.
				SpannableString leadingSpaces = new SpannableString("  ");
				((SpannableStringBuilder) builder).append(leadingSpaces);
				SpannableString message = new SpannableString(messaggioLogin);
				((SpannableStringBuilder) builder).append(message);

				if(icon != null) {
					// ImageSpan draws the drawable inside its bounds, so without this step it
					// would have zero size; the intrinsic width and height keep the asset's
					// natural size.
					icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
					ImageSpan imagespan = new ImageSpan(icon, ImageSpan.ALIGN_BASELINE);
					builder.setSpan(imagespan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				userScadenzaTextView.setText(builder);
			}
		}
		return rootView;
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		return super.onCreateAnimation(transit, enter, nextAnim);
	}
}
