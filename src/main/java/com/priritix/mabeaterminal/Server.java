/*
 * Endpoint constants; the base address can be overridden through the server.url system property.
 */
package com.priritix.mabeaterminal;

public interface Server {
    String URL = System.getProperty("server.url", "https://partners.shopnet.example/index.php/");
    String BASE_URL = URL + "webservice/";
    String IMG_URL = URL;
    String WEBSERVICE = BASE_URL + "/webservice/";

    String APID="EP";
}
