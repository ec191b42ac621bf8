/*
 * Shows a contact screen whose three buttons hand off to other apps. One opens the phone dialer
 * with a fixed number. One opens a chooser for an email with a fixed subject and body. One opens a
 * chat in an external messaging app when its package is installed, and otherwise shows a toast.
 * Every handler and the installed check use the context captured in onAttach, so the buttons rely
 * on onAttach having run first.
 */
package app.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.starwebindia.mycityinbox.R;
import com.starwebindia.mycityinbox.utils.MessageHelper;

public class ContactUsFragment extends android.support.v4.app.Fragment {

    // Class Variables
    private Context context;

    // UI Variables
    View rootView;

    public ContactUsFragment() {

    }

    /**
     * The fragment takes no arguments, so no bundle is set.
     */
    public static ContactUsFragment newInstance() {
        ContactUsFragment fragment = new ContactUsFragment();
        return fragment;
    }

    /**
     * Asks the package manager for the package's info. A NameNotFoundException means the package
     * is absent, so the method returns true only when the lookup succeeds.
     */
    private boolean isWhatsAppInstalled(){
        PackageManager pm=context.getPackageManager();
        boolean app_installed ;
        try{
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            app_installed =true;
        }
        catch (PackageManager.NameNotFoundException e){
            app_installed =false;
        }
        return app_installed;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contactus, container, false);

        rootView.findViewById(R.id.btnCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // ACTION_DIAL only fills the number into the dialer and does not place the
                    // call. Any throwable, such as no app handling the intent, is caught and
                    // printed instead of ending the app.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + "5550100199"));
                    context.startActivity(callIntent);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });

        rootView.findViewById(R.id.btnEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI limits the targets to apps that handle mailto
                // links. The chooser lets the user pick one each time.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + "support@localdirectory.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "My City Inbox Query:");
                intent.putExtra(Intent.EXTRA_TEXT, "Kindly enter your name and mobile no.");
                context.startActivity(Intent.createChooser(intent, "Send Mail Via..."));
            }
        });

        rootView.findViewById(R.id.btnWhatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The installed check runs before the explicit component intent is built, because
                // starting an activity in a missing package fails.
                if (isWhatsAppInstalled()) {
                    Intent sendIntent = new Intent(Intent.ACTION_MAIN);
                    sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                    // stripSeparators drops formatting characters, so only the digits reach the
                    // "jid" extra that the target activity reads.
                    sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators("915550100199") + "@s.whatsapp.net");//phone number without "+" prefix
                    context.startActivity(sendIntent);
                } else {
                    MessageHelper messageHelper = new MessageHelper();
                    messageHelper.showToast(context, "Whatsapp is not installed. Please install whatsapp");
                }
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This context is used by every click handler and by the installed check.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
