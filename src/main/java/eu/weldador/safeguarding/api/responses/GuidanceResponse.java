/*
 * Wraps the array of Guidance beans, which getData returns unchanged.
 */
package eu.weldador.safeguarding.api.responses;

import eu.weldador.safeguarding.api.beans.Guidance;

public class GuidanceResponse
{
    Guidance[] guidance;

    public GuidanceResponse(Guidance[] guidance)
    {
        this.guidance = guidance;
    }

    public Guidance[] getData()
    {
        return guidance;
    }
}
