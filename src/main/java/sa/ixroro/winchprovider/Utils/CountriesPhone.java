/*
 * Supplies fixed lists of Country entries, each pairing a dial code with a flag drawable.
 * getCountriesSigned returns only the 966 entry, and getCountries returns five entries with 966
 * first. Each call builds new objects and a new list, so a caller may modify the result without
 * affecting later calls.
 */
package sa.ixroro.winchprovider.Utils;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.Country;
import sa.ixroro.winchprovider.R;

public class CountriesPhone {

    public static ArrayList<Country> getCountriesSigned() {
        ArrayList<Country> countries = new ArrayList<>();
        Country countryKingdomOfSaudi = new Country();
        // name holds the dial code with a leading plus and code the same digits without it, so the
        // two must be kept in step when an entry is edited.
        countryKingdomOfSaudi.name = "+966";
        countryKingdomOfSaudi.code = "966";
        countryKingdomOfSaudi.flag = R.drawable.ksa_flag;

        countries.add(countryKingdomOfSaudi);
        return countries;
    }

    public static List<Country> getCountries() {
        List<Country> countries = new ArrayList<>();
        Country countryKingdomOfSaudi = new Country();
        countryKingdomOfSaudi.name = "+966";
        countryKingdomOfSaudi.code = "966";
        countryKingdomOfSaudi.flag = R.drawable.ksa_flag;

        Country countryUnitedArabEmirates = new Country();
        countryUnitedArabEmirates.name = "+971";
        countryUnitedArabEmirates.code = "971";
        countryUnitedArabEmirates.flag = R.drawable.uae_flag;
        Country countryKuwait = new Country();
        countryKuwait.name = "+965";
        countryKuwait.code = "965";
        countryKuwait.flag = R.drawable.kwt_flag;

        Country countryBahrain = new Country();
        countryBahrain.name = "+973";
        countryBahrain.code = "973";
        countryBahrain.flag = R.drawable.bah_flag;

        Country countryOman = new Country();
        countryOman.name = "+968";
        countryOman.code = "968";
        countryOman.flag = R.drawable.oman_flag;

        // Insertion order is the order callers receive, so index 0 of the returned list is the 966
        // entry.
        countries.add(countryKingdomOfSaudi);
        countries.add(countryUnitedArabEmirates);
        countries.add(countryKuwait);
        countries.add(countryBahrain);
        countries.add(countryOman);
        return countries;
    }
}
