package com.sybenia.cantatu.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.sybenia.cantatu.PlayVideoActivity;
import com.sybenia.cantatu.R;
import com.sybenia.cantatu.TrimVideoActivity;
import com.sybenia.cantatu.adapters.CantaTuMyRegistrationAdapter;
import com.sybenia.cantatu.adapters.StatusMenuAdapter;
import com.sybenia.cantatu.models.MCantatuRegistration;
import com.sybenia.cantatu.models.StatusMenuModel;
import com.sybenia.cantatu.utils.MyLog;
import com.sybenia.cantatu.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the recorded videos found on storage, newest first, and offers play, trim, Facebook share
 * and delete for each. The list is read only once both storage permissions are granted.
 */
public class MyRegistrationsFragment extends Fragment {

    //Recyclerview adapter
    private CantaTuMyRegistrationAdapter adapter = null;

    //Recyclerview view
    private RecyclerView recyclerView;

    //Registrations
    private ArrayList<MCantatuRegistration> list = new ArrayList<>();

    //Data from client
    private String token = null;

    //Tag for logging
    private static final String TAG = "MyRegistrationsFragment";

    //Facebook callbackmanager
    private CallbackManager mCallbackManager;

    //Facebook sharer
    private ShareDialog shareDialog = null;
    /**
     * Share outcomes are only logged, so nothing in the UI changes on success, cancel or error.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            MyLog.d(TAG, "Share con successo");
        }
        @Override
        public void onCancel() {
            MyLog.d(TAG, "Share cancel");
        }
        @Override
        public void onError(final FacebookException error) {
            MyLog.d(TAG, "Share error: " + error.getMessage());
        }
    };

    /**
     * Number of storage permissions (read and write) that must be granted before the list is
     * loaded. It is compared with permission_agreed_count.
     */
    private int PERMISSIONS_FOR_THIS_PAGE = 2; //Number of permissions needed to work
    /**
     * Incremented once for each permission found granted in checkForPermissions or granted later
     * in onRequestPermissionsResult. The list loads when it reaches PERMISSIONS_FOR_THIS_PAGE.
     */
    private int permission_agreed_count = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Init del sdk di facebook
        FacebookSdk.sdkInitialize(getContext());

        //Build del callbackmanager
        mCallbackManager = CallbackManager.Factory.create();

        //Sharer del video
        shareDialog = new ShareDialog(this);

        // The share dialog reports through this CallbackManager, and shareCallback is called only
        // through it.
        shareDialog.registerCallback(mCallbackManager, shareCallback);
        
        //Abilito le opzioni del menu
        setHasOptionsMenu(true);

        //Inflate del layout
        final View myFragmentView = inflater.inflate(R.layout.fragment_my_registrations, container, false);

        //Setto il titolo della pagina
        TextView txtTitle = (TextView)getActivity().findViewById(R.id.toolbar_title);
        if (txtTitle != null){
            txtTitle.setText(R.string.menu_myregistrations);
        }

        //Recupero dati passati da activity dataclient
        Bundle bundle = getArguments();
        if (bundle != null){
            token = bundle.getString("token", null);
        }

        //Se non ci sono dati torno indietro
        if (token == null){
            // Without a token the activity is asked to go back, but the rest of onCreateView still
            // runs and a view is returned.
            getActivity().onBackPressed();
        }

        //Inizializzo layout recyclerview
        recyclerView = (RecyclerView) myFragmentView.findViewById(R.id.fragMyRegistrationList);
        // The RecyclerView returned by the helper replaces the one from the layout. The null check
        // before setAdapter applies to the returned value.
        recyclerView = Utility.getSongsVerticalRecyclerView(getContext(), recyclerView);

        //Inizializzo adapter per popolare recyclerview
        adapter = new CantaTuMyRegistrationAdapter(getActivity(), list, new CantaTuMyRegistrationAdapter.ViewHolder.ClickListener() {

            //Click singolo riproduce sempre il video
            @Override
            public void onClickPlay(final MCantatuRegistration item) {
                Intent playVideoIntent = new Intent(getActivity(), PlayVideoActivity.class);
                playVideoIntent.putExtra("file_video", item.filename);
                getActivity().startActivity(playVideoIntent);
            }

            //Click sul bottone più delle opzioni
            //Opzioni:
            //- riprodurre video
            //- modificare video (taglio)
            //- condividere su facebook
            //- cancellare video

            @Override
            public void onClick(final MCantatuRegistration item, View v) {
                final ArrayList<StatusMenuModel> statusModelList = Utility.getStatusModelList();
                final StatusMenuAdapter statusMenuAdapter = new StatusMenuAdapter(getActivity(), R.layout.status_item, statusModelList);

                final ListPopupWindow menuPopup = Utility.loadStatusMenu(getActivity(), v, statusMenuAdapter);

                menuPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        // Positions follow the order of the entries from
                        // Utility.getStatusModelList: 0 play, 1 trim, 2 share, 3 delete.
                        // Reordering that list changes which action each row runs.
                        switch (position){
                            //Riproduci registrazione
                            case 0:
                                //Preparo intent per avviare l'activity di riproduzione
                                Intent playVideoIntent = new Intent(getActivity(), PlayVideoActivity.class);
                                playVideoIntent.putExtra("file_video", item.filename);
                                getActivity().startActivity(playVideoIntent);
                                if (menuPopup != null) menuPopup.dismiss();
                                break;
                            //Taglia registrazione
                            case 1:
                                //Ogni registrazione .mp4 può essere tagliata
                                //Le registrazioni .mov non possono essere tagliate

                                //La registrazione è .mov?
                                if (item.filename.contains(".mov")){
                                    //avviso il ragazzino
                                    final AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(AlertDialogFragment.FILECOMPATNOEDIT);
                                    alertDialog.show(getActivity().getSupportFragmentManager(), "no_video_edit_dialog");
                                }
                                else {
                                    //Preparo l'intent x aprire l'activity per pagina editing taglio video
                                    Intent trimVideoIntent = new Intent(getActivity(), TrimVideoActivity.class);
                                    trimVideoIntent.putExtra("file_video", item.filename);
                                    startActivity(trimVideoIntent);
                                }
                                if (menuPopup != null) menuPopup.dismiss();
                                break;
                            //Condidisi su facebook
                            case 2:
                                MyLog.d(TAG, "Condivisione facebook del video");
                                shareVideoOnFacebook(item.filename);
                                if (menuPopup != null) menuPopup.dismiss();
                                break;
                            //Cancella registrazione
                            case 3:
                                AlertDialogFragment dialog = AlertDialogFragment.newInstance(AlertDialogFragment.DELETEVIDEO);

                                // The file is deleted only when the user confirms. The popup is
                                // dismissed right after the dialog is shown, before any choice is
                                // made.
                                dialog.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        statusMenuAdapter.removeItem(position);

                                        //Qualsiasi sia il formato (.mov o .mp4) il path si ottiene allo stesso modo
                                        String videoPath = Utility.getPathForVideoCompatFileName(item.filename);
                                        // The list is reloaded only when the delete succeeds. If
                                        // it fails, the row stays and no message is shown.
                                        if (new File(videoPath).delete()){
                                            //Riaggiorno la lista
                                            refreshList();
                                        }
                                    }
                                });

                                dialog.show(getActivity().getSupportFragmentManager(), "delete_video_dialog");
                                if (menuPopup != null) menuPopup.dismiss();
                                break;
                        }
                    }
                });

                menuPopup.setModal(true);
                menuPopup.show();
            }

        });

        //Se ci sono video nella memoria li rendo visibili nella lista
        if (recyclerView != null)
            recyclerView.setAdapter(adapter);

        return myFragmentView;
    }

    //Metodo per condividere video su facebook
    private void shareVideoOnFacebook(final String filename){

        // A null name returns without any dialog.
        if (filename == null) return;

        // Any exception while building or showing the share is logged and not rethrown.
        try {

            //Recupero il path locale del video
            MyLog.d(TAG, "condivido video con filename: " + filename);
            File videoToPost = new File(Utility.getPathForVideoCompatFileName(filename));

            Uri videoUri = Uri.fromFile(videoToPost);
            ShareVideo shareVideo = new ShareVideo.Builder()
                    .setLocalUrl(videoUri)
                    .build();

            ShareVideoContent content = new ShareVideoContent.Builder()
                    .setVideo(shareVideo)
                    .build();

            // When the dialog cannot show video content, an alert is shown instead of sharing.
            if (ShareDialog.canShow(ShareVideoContent.class)) {
                shareDialog.show(content);
            }
            else {
                //Condivisione su facebook non possibile perché l'applicazione non c'è sul telefono
                //Mostro un dialog
                final AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(AlertDialogFragment.NOFACEBOOKNATIVEAPP);
                alertDialog.show(getActivity().getSupportFragmentManager(), "no_native_facebook_dialog");
            }

        } catch (Exception e) {
            Log.d(TAG, "Eccezione durante il tentativo di condivisione", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MyLog.d(TAG, "Resume dell'activity");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so permissions are checked and the list may be refreshed each time
        // the fragment becomes visible.
        checkForPermissions();
    }

    //Controllo se ho i permessi per usare lo storage
    private void checkForPermissions() {
        // Each start counts the permissions held from zero.
        permission_agreed_count = 0;

        //Se non ho il permesso per il read external storage
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            // Request codes 30 (read) and 20 (write) must match the cases handled in
            // onRequestPermissionsResult.
            requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, Utility.PERMISSION_READ_EXT_STORAGE);
        }
        else {
            //Se ho già i permessi
            permission_agreed_count++;
        }

        //Se non ho il permesso per il write external storage
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, Utility.PERMISSION_WRITE_EXT_STORAGE);
        }
        else {
            //Se ho già i permessi
            permission_agreed_count++;
        }

        //Se ho tutti i permessi che mi servono scateno il refresh della lista
        MyLog.d(TAG, "Permessi ricevuti: " + permission_agreed_count);
        // When both permissions were already held, the list loads here. Otherwise it loads from
        // onRequestPermissionsResult once the last one is granted.
        if (permission_agreed_count >= PERMISSIONS_FOR_THIS_PAGE){
            refreshList();
        }
    }

    //Callback su avvenuta concessione/rifiuto permessi
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            //Permesso dato da utente per scrittura
            case Utility.PERMISSION_WRITE_EXT_STORAGE: {
                // An empty grantResults changes nothing: nothing is counted and no error message
                // is shown.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permission_agreed_count++;
                    if (permission_agreed_count >= PERMISSIONS_FOR_THIS_PAGE)
                        refreshList();

                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    //Utente ha rifiutato i permessi
                    //Nascondo la lista e mostro il messaggio di errore permessi
                    recyclerView.setVisibility(View.GONE);
                    final View txtView = getView().findViewById(R.id.tvPermissionErrorMessage);
                    txtView.setVisibility(View.VISIBLE);
                }
                break;
            }
            //Permesso dato da utente per lettura
            case Utility.PERMISSION_READ_EXT_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permission_agreed_count++;
                    if (permission_agreed_count >= PERMISSIONS_FOR_THIS_PAGE)
                        refreshList();
                    // Android answers a request made while another is open with an empty result, so
                    // the write request made with this one is asked again now
                    else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, Utility.PERMISSION_WRITE_EXT_STORAGE);
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    //Utente ha rifiutato i permessi
                    //Nascondo la lista e mostro il messaggio di errore permessi
                    recyclerView.setVisibility(View.GONE);
                    final View txtView = getView().findViewById(R.id.tvPermissionErrorMessage);
                    txtView.setVisibility(View.VISIBLE);
                }
                break;
            }

        }
    }

    //Recupero la lista di registrazioni dal filesystem
    private ArrayList<MCantatuRegistration> getListFromFileDir(){

        // Builds a new list each call: .mp4 files come from the video folder and .mov files from
        // the compatibility folder, each parsed by its own helper.
        final ArrayList<MCantatuRegistration> list = new ArrayList<>();

        try{

            //Ottengo tutti i file presenti nella cartella dei video
            String videoSmartphonePath = Utility.getPathForVideo();
            File smartphoneFolder = new File(videoSmartphonePath);
            File files[] = smartphoneFolder.listFiles();
            // listFiles gives null when the folder is missing or can't be read, and that folder is
            // then skipped.
            if (files != null){
                //Per ogni file controllo se è .mp4, se sì aggiungo registration a list
                for (File f :
                        files) {

                    String ext = Utility.getFileExtension(f.getName());
                    // The extension is matched with contains. Files that the helper can't turn
                    // into a model (null) are left out.
                    if (ext.contains("mp4")){
                        MCantatuRegistration model = Utility.getRegistrationModelFromFile(f.getName());
                        if (model != null){
                            list.add(model);
                        }
                    }
                }
            }


            //Ottengo tutti i file mov presenti nella cartella di compatibilità
            String videoCompatPath = Utility.getPathForVideoCompatibility();
            File compatFolder = new File(videoCompatPath);
            File compatFiles[] = compatFolder.listFiles();
            if (compatFiles != null){
                for (File f :
                        compatFiles) {

                    String ext = Utility.getFileExtension(f.getName());
                    if (ext.contains("mov")){
                        MCantatuRegistration model = Utility.getRegistrationModelFromFileCompatibility(f.getName());
                        if (model != null)
                            list.add(model);
                    }
                }
            }

        }
        catch (Exception e){
            // If something fails part-way, the files added before the failure are still returned.
            MyLog.e(TAG, "Errore durante recupero registrazioni", e);
        }
        return list;
    }

    //Refresho la lista delle registrazioni
    private void refreshList(){
        try {
            MyLog.d(TAG, "Refresh della lista");
            list = getListFromFileDir();
            // Newest first: dates 5 and 9 sort as 9, 5. Comparing instead of subtracting cannot
            // overflow.
            Collections.sort(list, new Comparator<MCantatuRegistration>() {
                @Override
                public int compare(MCantatuRegistration lhs, MCantatuRegistration rhs) {
                    if (lhs.date > rhs.date) return -1;
                    if (rhs.date > lhs.date) return 1;
                    return 0;
                }
            });
            // The sorted list replaces the field and is handed to the adapter.
            adapter.setItems(list);
        }
        catch (Exception e){
            MyLog.e(TAG, "eccezione in refresh", e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //Az. indispensabile per ripulire e NON utilizzare il menu definito in parent (MainActivity)
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }
    
}
