/*
 * Names the time-range filters both by text key and by position index; YEAR has a key but no
 * index.
 */
package sa.ixroro.winchprovider.Model;

public interface FilterConstant {
    String All = "all";
    String DAY = "day";
    String WEEK = "week";
    String MONTH = "month";
    String YEAR = "year";
    String FROM_TO = "custom";
    int All_INDEX = 0;
    int DAY_INDEX = 1;
    int WEEK_INDEX = 2;
    int MONTH_INDEX = 3;
    int FROM_TO_INDEX = 4;

}
