/*
 * Shows the saved user's name, partner and store, one per line, under the toolbar, and offers
 * logout. Logout clears the saved user through Queries, opens MainActivity and finishes this
 * screen so Back cannot return to it.
 */
package com.priritix.mabeaterminal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

public class Dashboard extends AppCompatActivity {
    private Toolbar appbar;
    Queries q;
    User user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        appbar=findViewById(R.id.toolbar);
        setSupportActionBar(appbar);
        q=new Queries(this);
        user=q.getUser();
        ((TextView)findViewById(R.id.txt_user)).setText(user.name+"\n"+user.partenaire+"\n"+user.magasin);
    }

    public void logout(View v){
        q.logout();
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }
}
