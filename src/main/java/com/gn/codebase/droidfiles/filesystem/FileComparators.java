/*
 * Supplies four orderings for FileItem lists through static factories, each taking an ascending
 * flag: by name, by directory flag then name, by size, and by modification time. Each class
 * implements the raw Comparator interface and compare casts both arguments to FileItem, so sorting
 * a list holding anything else throws ClassCastException. The flag does not reach every step, as
 * noted on each method.
 */
package com.gn.codebase.droidfiles.filesystem;

import com.gn.codebase.droidfiles.model.FileItem;

import java.util.Comparator;

public class FileComparators {
    public static NameComparator newNameComparator(boolean ascending) {
        return new NameComparator(ascending);
    }

    public static DirectoriesFirstComparator newDirectoriesFirstComparator(boolean ascending) {
        return new DirectoriesFirstComparator(ascending);
    }

    public static SizeComparator newSizeComparator(boolean ascending) {
        return new SizeComparator(ascending);
    }

    public static DateComparator newDateComparator(boolean ascending) {
        return new DateComparator(ascending);
    }

    public static class NameComparator implements Comparator {
        private boolean ascending = false;

        NameComparator(boolean ascending) {
            this.ascending = ascending;
        }

        /**
         * Directories always precede files whatever the flag; only the case-insensitive name order
         * flips, so descending with names "a" and "B" gives B before a.
         */
        public int compareByName(FileItem d1, FileItem d2) {
                if (d1.directory && !d2.directory) {
                    return -1;
                } else if (!d1.directory && d2.directory) {
                    return 1;
                }
                return ascending
                        ? d1.name.compareToIgnoreCase(d2.name)
                        : d1.name.compareToIgnoreCase(d2.name) * -1;
        }

        public int compare(Object o1, Object o2) {
            return compareByName((FileItem) o1, (FileItem) o2);
        }
    }

    public static class DirectoriesFirstComparator implements Comparator {
        private boolean ascending = false;

        DirectoriesFirstComparator(boolean ascending) {
            this.ascending = ascending;
        }

        /**
         * When exactly one is a directory, ascending returns 1 for the directory, placing files
         * first, and descending places directories first; two of the same kind always sort by name
         * A to Z, ignoring case.
         */
        public int compareByDirectoryThenName(FileItem d1, FileItem d2) {
            if (d1.directory != d2.directory) {
                return ascending
                        ? (d1.directory ? 1 : -1)
                        : (d1.directory ? -1 : 1);
            } else {
                return d1.name.compareToIgnoreCase(d2.name);
            }
        }

        public int compare(Object o1, Object o2) {
            return compareByDirectoryThenName((FileItem) o1, (FileItem) o2);
        }
    }

    public static class SizeComparator implements Comparator {
        private boolean ascending = false;

        SizeComparator(boolean ascending) {
            this.ascending = ascending;
        }

        /**
         * Larger sizes come last when ascending and first otherwise; equal sizes fall back to the
         * name, reversed when ascending, so two 10-byte files "a" and "b" sort b, a ascending and
         * a, b descending.
         */
        public int compareBySize(FileItem d1, FileItem d2) {
            if (d1.size > d2.size) {
                return ascending ? 1 : -1;
            } else if (d1.size < d2.size) {
                return ascending ? -1 : 1;
            } else {
                return ascending
                        ? d1.name.compareToIgnoreCase(d2.name) * -1
                        : d1.name.compareToIgnoreCase(d2.name);
            }
        }

        public int compare(Object o1, Object o2) {
            return compareBySize((FileItem) o1, (FileItem) o2);
        }
    }

    public static class DateComparator implements Comparator {
        private boolean ascending = false;

        DateComparator(boolean ascending) {
            this.ascending = ascending;
        }

        /**
         * Newer items come last when ascending; equal timestamps return 0 with no name fallback,
         * so their order is left to the sort.
         */
        public int compareByDate(FileItem d1, FileItem d2) {
            if (d1.lastModified > d2.lastModified) {
                return ascending ? 1 : -1;
            } else if (d1.lastModified < d2.lastModified) {
                return ascending ? -1 : 1;
            } else {
                return 0;
            }
        }

        public int compare(Object o1, Object o2) {
            return compareByDate((FileItem) o1, (FileItem) o2);
        }
    }
}
