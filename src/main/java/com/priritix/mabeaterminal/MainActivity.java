/*
 * Login screen that either skips straight to the Dashboard or signs the user in. Each time it
 * resumes it asks Queries for a saved user and opens the Dashboard if one exists. Otherwise login
 * validates the form, and connect posts form-encoded credentials to the loginmanager endpoint
 * through the shared AppController queue. It then builds a User and a store list from the JSON
 * reply. With no stores the user is saved and the app opens; with stores a spinner dialog asks for
 * one, and only then is the user saved.
 */
package com.priritix.mabeaterminal;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity  {
    private Toolbar appbar;
    EditText txt_code,txt_name;
    String code,name;
    Queries q;
    User user;
    private ProgressDialog pDialog;
    /**
     * Parallel lists: spinner position i in lsMagasin names the same store as lMagasin.get(i), and
     * select_magasin depends on that order.
     */
    List<Magasin> lMagasin=new ArrayList<>();
    List<String> lsMagasin=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        appbar=findViewById(R.id.toolbar);
        setSupportActionBar(appbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle(R.string.connexion);
        }
        // Not cancelable, so Back cannot dismiss it while a request is pending; both response
        // listeners hide it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);


        txt_name=findViewById(R.id.txt_name);
        txt_code=findViewById(R.id.txt_id);
        q=new Queries(this);

    }
    @Override
    public void onResume(){
        super.onResume();
        // getUser returns null unless a positive id was saved, so a finished login or store choice
        // sends the user past this screen.
        user=q.getUser();
        if(user!=null){
            openApp();
        }
    }

    /**
     * The code is URL-encoded here, but the name is only encoded in connect. Both must exceed two
     * characters after this step, so a code "ab" is rejected while "a b" becomes "a+b" and passes.
     */
    public void login(View v){
        name=txt_name.getText().toString();
        try {
            code= URLEncoder.encode(txt_code.getText().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(code.length()>2&&name.length()>2)
            connect();
        else
            Toast.makeText(this,"Renseigner bien le formulaire SVP",Toast.LENGTH_LONG).show();
    }
    /**
     * The isShowing guards make repeated show/hide calls harmless.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
    private void connect(){
        showpDialog();
        // Keeps the raw name if encoding fails; UTF-8 is a charset every Java platform must
        // support.
        String encodedName=name;
        try {
            encodedName= URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Both values are URL-encoded, so an '&' or '=' typed into a field cannot split or add
        // form fields.
        final String body="username="+encodedName+"&password="+code;
        // A null JSON body plus the getBody and getBodyContentType overrides sends a form-encoded
        // request while still parsing the reply as a JSONObject.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Server.BASE_URL + "loginmanager", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A login of 0 means rejected, and the server's "error" text is shown;
                            // any other value is treated as success.
                            int login = response.getInt("login");
                            if(login==0){
                                Toast.makeText(MainActivity.this, response.getString("error"), Toast.LENGTH_LONG).show();
                            }else{
                                JSONObject jUser=response.getJSONObject("user");
                                // This local name shadows the field, which still holds the typed
                                // login name.
                                String username=jUser.getString("username"),name=jUser.getString("complete_name"),
                                        email=jUser.getString("email");
                                JSONObject jPartenaire=response.getJSONObject("partenaire");
                                int id=jPartenaire.getInt("id");
                                String partenaire=jPartenaire.getString("name"),logo=jPartenaire.getString("logo");
                                JSONArray jMagasin=response.getJSONArray("magasins");
                                // Cleared first so that a second successful login does not append
                                // duplicate stores.
                                lMagasin.clear(); lsMagasin.clear();
                                for(int i=0;i<jMagasin.length();i++){
                                    JSONObject e=jMagasin.getJSONObject(i);
                                    int mag_id=e.getInt("id");
                                    String mag_name=e.getString("name");
                                    Magasin m=new Magasin(mag_id,mag_name);
                                    lMagasin.add(m); lsMagasin.add(m.name);
                                }
                                // The User id is the partner's id, and that positive id is what
                                // Queries.getUser treats as a signed-in session.
                                user=new User(id,username,name,email,partenaire,logo);
                                // With no stores, magasin stays unset and magasin_id stays 0 when
                                // saved.
                                if(lMagasin.size()==0){
                                    q.saveUser(user);
                                    openApp();
                                }else{
                                    select_magasin();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Error: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                        hidepDialog();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_SHORT).show();
                hidepDialog();
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public byte[] getBody() {
                // After URL-encoding the body is pure ASCII, so the platform's default charset
                // does not change its bytes.
                return body.getBytes();
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
    /**
     * Only the valider button saves and closes this dialog; taps outside it are ignored because of
     * the setting on the last line.
     */
    private void select_magasin(){
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.magasinselect, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);

        alertDialogBuilder.setTitle("Choisir le magasin");
        final AlertDialog alertDialog = alertDialogBuilder.create();

        final Spinner mSpinner = promptsView.findViewById(R.id.spinner);
        Button bt_save=promptsView.findViewById(R.id.bt_valider);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lsMagasin);
        mSpinner.setAdapter(adapter);

        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner position indexes lMagasin directly. A spinner starts on its first
                // item, so the position is valid whenever the list is non-empty.
                user.magasin_id=lMagasin.get(mSpinner.getSelectedItemPosition()).id;
                user.magasin=lMagasin.get(mSpinner.getSelectedItemPosition()).name;
                q.saveUser(user);
                alertDialog.dismiss();
                openApp();
            }
        });

        // show it
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }
    /**
     * finish removes the login screen, so Back from the Dashboard does not return here.
     */
    private void openApp(){
        startActivity(new Intent(this,Dashboard.class));
        finish();
    }

}
