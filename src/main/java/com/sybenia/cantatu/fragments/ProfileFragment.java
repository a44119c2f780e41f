package com.sybenia.cantatu.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.sybenia.cantatu.EditProfileActivity;
import com.sybenia.cantatu.R;
import com.sybenia.cantatu.rest.RestClient;
import com.sybenia.cantatu.rest.models.ApiUser;
import com.sybenia.cantatu.rest.models.ApiUserProfile;
import com.sybenia.cantatu.utils.JsonConverter;
import com.sybenia.cantatu.utils.MyLog;
import com.sybenia.cantatu.utils.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the user's name, coupon and interface colour. It loads them from the server on each resume
 * and falls back to saved data when the call fails.
 */
public class ProfileFragment extends Fragment {

    //Elementi UI
    private CircleImageView avatarImage;
    private View colorInterface;
    private TextView txtProfileMail, txtProfileCoupon;

    //Dati da client
    private String token = null;

    //Dati per modifica profilo
    private ApiUserProfile userProfile = null;

    private static final String TAG = "ProfileFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Abilito le opzioni del menu
        setHasOptionsMenu(true);

        //Inflate del layout fragment
        View myFragmentView = inflater.inflate(R.layout.fragment_profile, container, false);

        //Modifica pagina titolo
        TextView txtTitle = (TextView)getActivity().findViewById(R.id.toolbar_title);
        if (txtTitle != null){
            txtTitle.setText(R.string.menu_profile);
        }

        //Recupero dati passati da activity dataclient
        Bundle bundle = getArguments();
        if (bundle != null){
            token = bundle.getString("token", null);
        }

        //Se non ho i dati minimi necessari torno indietro
        if (token == null){
            // Without a token the activity is asked to go back, but the view is still built and
            // returned.
            getActivity().onBackPressed();
        }

        //Init UI
        avatarImage = (CircleImageView) myFragmentView.findViewById(R.id.fragProfileAvatarImage);
        txtProfileMail = (TextView) myFragmentView.findViewById(R.id.fragProfileTextEmail);
        txtProfileCoupon = (TextView) myFragmentView.findViewById(R.id.fragProfileTextCoupon);
        colorInterface = (View) myFragmentView.findViewById(R.id.fragProfileInterfaceColorSelected);

        return myFragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        //Recupero i dati del profilo dal server
        Call<ApiUserProfile> userProfileCall = RestClient.getApi().getUserProfile("Bearer " + " " + token);
        userProfileCall.enqueue(new Callback<ApiUserProfile>() {
            @Override
            public void onResponse(Call<ApiUserProfile> call, Response<ApiUserProfile> response) {
                userProfile = response.body();
                // A missing body or any non-null status is treated as an error, and an error body
                // is not kept as the profile to edit.
                if (userProfile == null || userProfile.status != null){
                    MyLog.d(TAG, "Status errore da api getUserProfile");
                    userProfile = null;
                    AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(AlertDialogFragment.NOCONNECTION);
                    alertDialog.show(getActivity().getSupportFragmentManager(), "alert_no_connection_dialog");
                }
                else {
                    //Inizializzo le view con i dati ricevuti
                    if (txtProfileMail != null){
                        txtProfileMail.setText(userProfile.username);
                    }

                    if (txtProfileCoupon != null){
                        txtProfileCoupon.setText(userProfile.coupon);
                    }

                    if (colorInterface != null){
                        //Recupero il colore corretto a partire dal codice server
                        colorInterface.setBackgroundResource(Utility.getInterfaceColor(Utility.getColorCodeFromServerCode((userProfile.uicolor))));
                    }

                    if (avatarImage != null && userProfile.img != null){
                        Picasso.with(getContext()).load(userProfile.img).noFade().into(avatarImage);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiUserProfile> call, Throwable t) {
                MyLog.e(TAG, "Errore nella callback userProfileCall", t);
                // The user may have left the screen before the failure arrived.
                if (getActivity() == null) return;
                //Problema del server o dati incorretti. Recupero i dati dalla sharedprefs e riempio i campi tranne la foto
                SharedPreferences sp = getActivity().getSharedPreferences("cantatu_shared_preferences", Context.MODE_PRIVATE);
                String userJson = sp.getString("userinfo", null);
                token = sp.getString("token", null);

                // With no saved JSON the fields stay as they were.
                if (userJson != null){
                    ApiUser user = JsonConverter.deserialize(userJson, ApiUser.class);
                    //Inizializzo le view con i dati ricevuti
                    if (txtProfileMail != null){
                        txtProfileMail.setText(user.name);
                    }
                    if (txtProfileCoupon != null){
                        txtProfileCoupon.setText(user.coupon);
                    }
                    if (colorInterface != null){
                        //Recupero il colore corretto a partire dal codice server
                        colorInterface.setBackgroundResource(Utility.getInterfaceColor(Utility.getColorCodeFromServerCode((user.colorServer))));
                    }
                }
            }
        });
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        //Az. indispensabile per ripulire e NON utilizzare il menu definito in parent (MainActivity)
        super.onCreateOptionsMenu(menu, inflater);
        // Cleared after the super call, so only the edit item inflated below remains.
        menu.clear();

        inflater.inflate(R.menu.edit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Editing opens only after a profile has been received. The whole object goes to
        // EditProfileActivity wrapped by Parceler.
        if (item.getItemId() == R.id.menu_edit && userProfile != null) {
            //Avvio activity modifica profilo passando l'intero oggetto
            Intent intent = new Intent(getActivity(), EditProfileActivity.class);
            intent.putExtra("userprofile", Parcels.wrap(userProfile));
            getActivity().startActivity(intent);
            return true;
        }
        else {
            AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(AlertDialogFragment.NOCONNECTION);
            alertDialog.show(getActivity().getSupportFragmentManager(), "alert_no_connection_dialog");
        }

        return super.onOptionsItemSelected(item);
    }

}
