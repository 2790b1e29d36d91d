package oracle.ord.media.annotator.parsers;

// NOTE: this class is a very simple, empty implementation of the Parser.
public class DefaultParser extends Parser
{
	/**
	 * Does nothing at any stage; usable wherever a Parser is required but no format-specific
	 * handling is available.
	 */
	public DefaultParser()
	{
	}

	public void parse()
		throws ParserException
	{
	}
	public void saveToAnnotation()
	{
	}
	public void extractSamples()
		throws ParserException
	{
	}
}
