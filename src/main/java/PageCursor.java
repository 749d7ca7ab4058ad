final class PageCursor {
   public PageSource source;

   int pageIndex;
   int cursor;
   int scrollOffset;
   int selected;
   boolean done;
   int lastPage;

   PageCursor() {
   }

   PageCursor(PageSource source) {
      this.source = source;
      this.done = false;
   }

   final void setPageIndex(int page) {
      this.pageIndex = page;
      this.cursor = 0;
      this.scrollOffset = 0;
      this.selected = -1;
      this.done = false;
      // Stays -1 without a source or when the page has no items; a page of 5 items gives 4.
      this.lastPage = -1;
      if(this.source != null) {
         this.lastPage = this.source.getCount(this.pageIndex) - 1;
      }

   }
}
