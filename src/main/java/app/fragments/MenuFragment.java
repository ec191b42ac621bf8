/*
 * Shows the signed-in user's name and mobile number from SessionManager and routes six menu
 * buttons through one onClick. Four buttons open WebPageFragment with different page keys, one
 * opens ContactUsFragment, and one logs out. Navigation casts the context from onAttach to
 * BaseActivity, so the hosting activity must be one.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.starwebindia.mycityinbox.R;
import com.starwebindia.mycityinbox.activity.BaseActivity;
import com.starwebindia.mycityinbox.utils.SessionManager;

public class MenuFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

    // Class Variables
    private Context context;
    SessionManager sessionManager;
    String name, mobile;

    // UI Variables
    View rootView;
    AppCompatTextView nameText, mobileText;

    public MenuFragment() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_menu, container, false);

        // class variable
        sessionManager = new SessionManager(context);

        // UI Variable
        nameText = rootView.findViewById(R.id.txtName);
        mobileText = rootView.findViewById(R.id.txtMobile);

        // Each value is read by key from the map that getUserDetails returns, and is shown as it
        // is.
        name = sessionManager.getUserDetails().get("name");
        mobile = sessionManager.getUserDetails().get("mobile");
        nameText.setText(name);
        mobileText.setText(mobile);

        // The fragment itself listens to all six buttons, and onClick tells them apart by view id.
        rootView.findViewById(R.id.btnNewRegistration).setOnClickListener(this);
        rootView.findViewById(R.id.btnPaymentDetails).setOnClickListener(this);
        rootView.findViewById(R.id.btnPrivacyPolicy).setOnClickListener(this);
        rootView.findViewById(R.id.btnTermsCondition).setOnClickListener(this);
        rootView.findViewById(R.id.btnContactUs).setOnClickListener(this);
        rootView.findViewById(R.id.btnLogout).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // In the four page cases, only the key passed to WebPageFragment.newInstance differs. All
        // navigation cases use true and the "nav_menu" tag.
        switch (v.getId()){
            case R.id.btnNewRegistration:
                ((BaseActivity) context).showFragment(WebPageFragment.newInstance("newRegistrationPage"), true, "nav_menu");
                break;
            case R.id.btnPaymentDetails:
                ((BaseActivity) context).showFragment(WebPageFragment.newInstance("paymentDetailPage"), true, "nav_menu");
                break;
            case R.id.btnPrivacyPolicy:
                ((BaseActivity) context).showFragment(WebPageFragment.newInstance("privacyPolicyPage"), true, "nav_menu");
                break;
            case R.id.btnTermsCondition:
                ((BaseActivity) context).showFragment(WebPageFragment.newInstance("termsConditionPage"), true, "nav_menu");
                break;
            case R.id.btnContactUs:
                ((BaseActivity) context).showFragment(ContactUsFragment.newInstance(), true, "nav_menu");
                break;
            case R.id.btnLogout:
                // Logout uses a new SessionManager on the same context rather than the field set
                // in onCreateView.
                SessionManager sessionManager = new SessionManager(context);
                sessionManager.logout();
                break;
        }
    }
}
