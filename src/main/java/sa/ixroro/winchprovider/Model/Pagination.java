/*
 * Tracks paging state for a list that loads page by page: current_page is compared with last_page
 * to decide whether more pages remain, and isLoading is a flag callers set and read around each
 * load. Nothing here calls the setters, so callers must update current_page and last_page
 * themselves after each page arrives.
 */
package sa.ixroro.winchprovider.Model;

public class Pagination
{
    int     firstPage   = 1;
    /**
     * Starts at 0 before any page is loaded, so the first getNextPage call returns 1.
     */
    int     current_page       = 0;
    /**
     * Defaults to 0, so before setLastPage is called, getIsLastPage reports true while
     * current_page is still 0.
     */
    int     last_page;
    Boolean isLastPage  = true;
    Boolean isLoading   = false;

    public int getFirstPage ()
    {
        return firstPage;
    }

    /**
     * Always one past current_page; it does not check last_page, so it can run past the end unless
     * callers test getIsLastPage first.
     */
    public int getNextPage ()
    {
        return this.current_page + 1;
    }

    public void setFirstPage (int firstPage)
    {
        this.firstPage = firstPage;
    }

    public int getCurrentPage ()
    {
        return current_page;
    }

    public void setCurrentPage (int current_page)
    {
        this.current_page = current_page;
    }

    public int getLastPage ()
    {
        return last_page;
    }

    public void setLastPage (int last_page)
    {
        this.last_page = last_page;
    }

    /**
     * Recomputes isLastPage on every call from the two page numbers, overwriting any stored value:
     * current 2 with last 5 gives false, and 5 with 5 gives true.
     */
    public Boolean getIsLastPage()
    {
        if (current_page == last_page)
            isLastPage = true;
        else
            isLastPage = false;
        return isLastPage;
    }

    public void setIsLastPage(Boolean lastPage) {
    }

    public void setIsLoading (Boolean isLoading)
    {
        this.isLoading = isLoading;
    }

    public Boolean getIsLoading()
    {
        return isLoading;
    }
}
