package sa.ixroro.winchprovider.Model;

import java.io.Serializable;

/**
 * A nationality from the server's list; code is a country code such as "SA" (sent lowercased at
 * sign-up and used to pick a flag). Serializable because Driver holds one.
 */
public class Nationality implements Serializable {
    String name;
    String code;

    public Nationality() {
    }

    /**
     * Copies name and code; the filtered nationality list holds such copies.
     */
    public Nationality(Nationality nationality) {
        this.name = nationality.name;
        this.code = nationality.code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
