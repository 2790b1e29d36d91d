<%@ taglib uri="urn:oracle.cabo.tags" prefix="ui" %>
<html><body>
<ui:flowLayout><ui:link text="x" destination="a.html"/></ui:flowLayout>
</body></html>
