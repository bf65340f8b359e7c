<%@ taglib uri="http://dranevex.com/instrumentation/tags" prefix="ri" %>
<ri:featureTick name="visit"><ri:property name="${param.k}" value="1"/></ri:featureTick>
