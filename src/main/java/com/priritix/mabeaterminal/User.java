/*
 * Signed-in user record carrying ORMLite table annotations, with id as primary key. The public
 * constructor takes pseudo before name; magasin and magasin_id are set afterwards, once a store is
 * chosen.
 */
package com.priritix.mabeaterminal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "user")
public class User {

    @DatabaseField(id=true)
    int id;
    @DatabaseField
    String name,pseudo,email,partenaire,logo,magasin;
    @DatabaseField
    int magasin_id;

    User(){

    }
    public User(int id,String pseudo,String name, String email, String partenaire, String logo) {
        this.id = id;
        this.name = name;
        this.pseudo=pseudo;
        this.email = email;
        this.partenaire = partenaire;
        this.logo = logo;

    }
}
