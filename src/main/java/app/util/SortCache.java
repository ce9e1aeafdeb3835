package app.util;

/** Scratch space that a RadixSorter may keep between sorts. */
class SortCache {
}
