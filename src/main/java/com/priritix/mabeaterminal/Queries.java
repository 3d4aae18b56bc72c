/*
 * Stores the signed-in user as key/value pairs in the private "User" preferences file and rebuilds
 * it on demand. saveUser writes every field; getUser returns null unless a positive id is stored,
 * which decides whether a session exists.
 */
package com.priritix.mabeaterminal;

import android.content.Context;
import android.content.SharedPreferences;

public class Queries {
    Context context;
    SharedPreferences userPref;
    /**
     * A single Editor is reused, and its edits pile up until commit.
     */
    SharedPreferences.Editor editor;
    public Queries(Context context){
        this.context=context;
        userPref = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        editor = userPref.edit();
    }
    public void saveUser(User user){
        editor.putInt("id", user.id);
        editor.putString("name", user.name);
        editor.putString("pseudo",user.pseudo);
        editor.putString("email", user.email);
        editor.putString("partenaire",user.partenaire);
        editor.putString("logo",user.logo);
        editor.putString("magasin", user.magasin);
        editor.putInt("magasin_id",user.magasin_id);
        // commit writes synchronously, so the next getUser already sees these values.
        editor.commit();

    }
    public User getUser(){
        User user=new User();
        // An id of 0 or below counts as no saved user.
        if(userPref.contains("id")&&userPref.getInt("id",0)>0) {
            user.id = userPref.getInt("id", 0);
            user.name = userPref.getString("name", "");
            user.pseudo = userPref.getString("pseudo", "");
            user.email = userPref.getString("email", "");
            user.partenaire = userPref.getString("partenaire", "");
            user.logo = userPref.getString("logo", "");
            user.magasin = userPref.getString("magasin", "");
            user.magasin_id=userPref.getInt("magasin_id",0);
        }else
            user=null;
        return user;
    }
    public void logout(){
        editor.clear();
        editor.remove("id");
        editor.commit();
    }
}
