/*
 * Holds the general county choices with the same 43 ids and names as CsmJudete, so again typeId is
 * ordinal() + 1 and STRAINATATE is 43. Unlike CsmJudete, name is a public final field, so callers
 * can read it directly as well as through toString.
 */
package net.zenvevik.android.solleno.model.constants;

/**
 * Counties (and abroad), in the order of the app's county lists; id = position + 1.
 */
public enum Judete {
    ALBA(1, "Alba"),
    ARAD(2, "Arad"),
    ARGES(3, "Arges"),
    BACAU(4, "Bacau"),
    BIHOR(5, "Bihor"),
    BISTRITA_NASAUD(6, "Bistrita Nasaud"),
    BOTOSANI(7, "Botosani"),
    BRAILA(8, "Braila"),
    BRASOV(9, "Brasov"),
    BUCURESTI(10, "Bucuresti"),
    BUZAU(11, "Buzau"),
    CALARASI(12, "Calarasi"),
    CARAS_SEVERIN(13, "Caras Severin"),
    CLUJ(14, "Cluj"),
    CONSTANTA(15, "Constanta"),
    COVASNA(16, "Covasna"),
    DAMBOVITA(17, "Dambovita"),
    DOLJ(18, "Dolj"),
    GALATI(19, "Galati"),
    GIURGIU(20, "Giurgiu"),
    GORJ(21, "Gorj"),
    HARGHITA(22, "Harghita"),
    HUNEDOARA(23, "Hunedoara"),
    IALOMITA(24, "Ialomita"),
    IASI(25, "Iasi"),
    ILFOV(26, "Ilfov"),
    MARAMURES(27, "Maramures"),
    MEHEDINTI(28, "Mehedinti"),
    MURES(29, "Mures"),
    NEAMT(30, "Neamt"),
    OLT(31, "Olt"),
    PRAHOVA(32, "Prahova"),
    SALAJ(33, "Salaj"),
    SATU_MARE(34, "Satu Mare"),
    SIBIU(35, "Sibiu"),
    SUCEAVA(36, "Suceava"),
    TELEORMAN(37, "Teleorman"),
    TIMIS(38, "Timis"),
    TULCEA(39, "Tulcea"),
    VALCEA(40, "Valcea"),
    VASLUI(41, "Vaslui"),
    VRANCEA(42, "Vrancea"),
    STRAINATATE(43, "Strainatate");

    private final int typeId;
    public final String name;

    Judete(int typeId, String name) {
        this.typeId = typeId;
        this.name = name;
    }

    /**
     * Returns the code, not the position: BUCURESTI gives 10, while its ordinal() is 9.
     */
    public int getTypeId() {
        return typeId;
    }

    @Override
    public String toString() {
        return name;
    }
}
