/*
 * Plain holder for a country's name, code and an int flag value.
 */
package sa.ixroro.winchprovider.Model;

public class Country {
    public String name, code;
    public int flag;
}
