/*
 * Pairs a document id with its ProcessEquationWindow.
 */
package vm;

class Doc {
    int docId;
    ProcessEquationWindow pew;

    public Doc(int id, ProcessEquationWindow pew) {
        this.docId = id;
        this.pew = pew;
    }
}
