// What a PageCursor pages through: it tells how many entries a page holds.
interface PageSource {
   // The number of entries on the given page; PageCursor takes one less as the page's last index.
   int getCount(int page);
}
