/*
 * Callbacks come in run's order: started, then sqlCompleted and coverCompleted, then
 * thumbCompleted, pdfCompleted and pageCompleted for each page, and completed once at the end. A
 * step that fails is simply not reported.
 */
package it.taldalor.flipper.download;

import it.valvatec.rest.model.timone.Page;
import it.valvatec.rest.model.timone.Timone;

/**
 * Steps of a Downloader, called on the download thread. totalpage is the number of pages of the
 * issue, total the pages completed so far.
 */
public interface OnDownload {

    void started(int totalpage, int total);

    void sqlCompleted(int totalpage, int total);

    void coverCompleted(int totalpage, int total);

    /**
     * Here total is the count before this page is added; pageCompleted gets it already increased,
     * e.g. 0 then 1 for the first page.
     */
    void thumbCompleted(int total, int totaltoload, Page page);

    void pdfCompleted(int total, int totaltoload, Page page);

    void pageCompleted(int total, int totaltoload, Page page);

    void completed(Timone timone);
}
