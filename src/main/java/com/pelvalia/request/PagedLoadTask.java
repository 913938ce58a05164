/*
 * Loads up to maxPages pages of a PagedLoader in one background run. Every loaded page except the
 * last is published as progress and delivered to the owner's callback on the main thread. The last
 * page is delivered from onPostExecute. Unless the task is cancelled, the callback therefore
 * receives each loaded page once, in order.
 */
package com.pelvalia.request;

class PagedLoadTask extends LoadTask{
	final PagedLoader owner;
	private int loadedPages;
	private final int maxPages;
	
	public PagedLoadTask(PagedLoader pagedLoader, int maxPages) {
        super(pagedLoader);
        this.owner = pagedLoader;
        this.maxPages = maxPages;
    }		
	
	 @Override
	 protected Response doInBackground(Void... params) {
	  return loadPages(params);
	 }
	 
	 protected void deliverPage(PageResponse page) {
	        if (!isCancelled() && page != null) {
	            owner.callback.onResult(page);
	        }
	    }
	 
	 @Override
	 protected void deliverResult(Response result) {
			deliverPage((PageResponse) result);
		}
	 protected void deliverPages(PageResponse[] pages) {
	        if (!isCancelled()) {
	        	this.owner.callback.onResult(pages[0]);
	        }
	    }

	    protected PageResponse loadPages(Void[] args) {
	        PageResponse response;

	        response = this.owner.loadNextPage();
	        // A loader whose paging has already ended has no page left to load or deliver.
	        if (response == null) {
	            return null;
	        }
	        response.pageIndex = (this.owner.pageCount - 1);
	        this.loadedPages = (1 + this.loadedPages);

	        // Example with maxPages 2 and three server pages: page 0 is published, page 1 is
	        // returned, and the loader keeps the key for page 2 for a later call.
	        while (shouldLoadMore(response)) {
	            this.publishProgress(new PageResponse[] {  response });
	            response = this.owner.loadNextPage();
	            response.pageIndex = (this.owner.pageCount - 1);
	            this.loadedPages = (1 + this.loadedPages);
	        }

	        

	        return response;
	    }
	  /**
	   * Loading continues only while fewer than maxPages pages have loaded, the latest page
	   * succeeded, and that page carries a next-page key.
	   */
	  private boolean shouldLoadMore(PageResponse value) {
		   if(this.loadedPages < maxPages) {
			   if(value.isSuccess()) {
				   if(value.hasMorePages()) 
					   return true;
			   }else 	
				   return false;
		   }else
			   return false;
	   return false;
	   }
	
	 @Override
	protected void onPostExecute(Response result) {
	        deliverPage((PageResponse)result);
	    }
	 
	 // Progress values are always published as PageResponse arrays
	 @Override
	protected void onProgressUpdate(Response... values) {
	        deliverPages((PageResponse[]) values);
	    }
	
}
